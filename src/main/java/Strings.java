/*
 * Holds the game's text as static two-row string tables, with the English lines in row 0 and the
 * Russian lines in row 1. Each row is a run of short lines sized for a narrow display, padded at
 * the end with blank strings. An instance stores a locale code and a GameScreen reference, and
 * creates its translation table through initTranslations in the constructor. Its get method
 * resolves a key by locale and, as a side effect, sets locint to the row index that matches the
 * chosen language.
 */
import java.util.Hashtable;

public class Strings{
	/**
	 * Only the exact value "ru" switches get to the Russian path. Any other value, including null,
	 * takes the English path, because equals is called on the literal.
	 */
	public String locale = "en"; 						// or "ru"

	/**
	 * Set by each get call to 1 when locale is "ru" and to 0 otherwise, matching the two rows of
	 * the tables below. It stays 0 until get first runs.
	 */
	public int    locint = 0;
	/**
	 * The English row holds sections on map movement, mine-field movement, torpedoing and the
	 * sight, separated by blank lines, while the Russian row holds only blank strings. Long labels
	 * are split over two entries, such as "4,LEFT - " followed by "     left.", so they must be
	 * drawn together.
	 */
	public static final String [][]control1 = { {		
		"Movement: ",
		"",
		"Movement of ",
		"the ship on ",
		"a map.",
		"",
		"1 - up&left.",
		"2,UP - up.",
		"3 -up&right.",
		"4,LEFT - ",
		"     left.",
		"6,RIGHT - ",
		"     right.",
		"7 - ",
		"  left&down.",
		"8,DOWN - ",
		"       down.",
		"9 - ",
		" right&down.",
		"",

		"Movement of ",
		"the ship on ",
		"a mine ",
		"field.",
		"",
		"2,UP - up",
		"4,LEFT - ",
		"sight left.",
		"6,RIGHT - ",
		"sight right.",
		"8,DOWN - ",
		"       down.",
		"5,OK - fire",
		"",

		"Movement at",
		"torpedoing.",
		"",
		"4,LEFT - ",
		"      left.",
		"6,RIGHT - ",
		"     right.",
		"5,OK - ",
		"Steps to ",
		"torpedo ",
		"launch.",
		"",
		"Movement of ",
		"a sight.",
		"1 - up&left",
		"2,UP - up",
		"3 -up&right",
		"4,LEFT - ",
		"      left.",
		"6,RIGHT - ",
		"     right.",
		"7 - ",
		" left&down.",
		"8,DOWN - ",
		"      down.",
		"9 - ",
		"right&down.",
		"5,OK - ",
		"fire, ",
		"reload.",
		"",
		"",
		"",
		"",
		"",
		"",
		"",""
	},{
		""	,	
		""	,	
		""	,
		""	,
		""	,
		""	,	
		""	,
		""	,
		""	,
		""	,
		""	,
		""	,
		""
	}
	};

	/**
	 * Rules and scoring text: 10 points for a pirate, 30 for a torpedo hit and 50 for passing the
	 * mine field. The Russian row also mentions reefs and a two-attempt torpedo limit that the
	 * English row lacks, so the rows do not match line for line.
	 */
	public static final String  [][] help1 = { 
		
		
		{
		
		
		"There may ",
		"be one or ",
		"several ",
		"marked ",
		"places on a ",
		"map where it ",
		"is necessary  ",
		"to move the ",
		"ship.",
		"You'll ",
		"receive the ",
		"assignment ",
		"when the ",
		"ship reaches ",
		"the marked ",
		"zone.",
		
		"Attention:",
		"A collision ",
		"with a mine ",
		"- may damage  ",
		"the ship.",
		"During the ",
		"fight you ",
		"must shoot ",
		"faster than ",
		"the pirates.",
		"If you get ",
		"shot you ",
		"lose 1 life",
		"!point!.",
		"",
		
		"Value of ",
		"points:",
		"For a pirate ",
		"        - 10",
		"For a  ",
		"successful",
		"torpedoing   ",
		"        - 30",
		"For passing ",
		"the ",
		"mine field   ",
		"        - 50 ",
		"",
		
		"-controll-",
		" push left",
		"",
		"",
		"",
		"",
		""			
		},
		{
		
		
		"На карте есть одно",
		"или несколько ",
		"отмеченных мест,",
		"куда надо ",
		"передвигать корабль.",
		"",
		
		"Когда корабль ",
		"достигнет отмеченной ",
		"зоны, вы получите ",
		"задание.",
		
		"    Внимание :",
		"При столкновением с ",
		"миной или рифом -",
		"корабль получает ",
		"повреждение.",		
		
		"При торпедировании у ",
		"вас есть только две ",
		"попытки на поражение ",
		"цели.",
		
		"Во время боя надо ",
		"навести прицел на ",
		"пирата и успеть ",
		"выстрелить быстрее ",
		"чем он в вас.",
		
		"При попадении в вас ",
		"вы теряете одно ",
		"очко жизни.",
		
		"",
		"Начисление очков :",
		"за  пирата - 10",
		"за попадении при ",
		"торпедировании- 30",
		"за прохождение",
		"минного поля или ",
		"рифовых островов",
		"           - 50",		


		}		
		
	};

	/**
	 * history1 to history8 share this layout, one briefing per story stage. Rows in the two
	 * languages have different lengths, so a caller walking a row must use that row's own length.
	 */
	public static final String[][] history1 = { {
		"   Captain, ",
		"we have an ",
		"extreme ",
		"situation .",
		"A top secret ",
		"vessel has ",
		"disappeared ",
		"while on duty.",
		"The last ",
		"signal was ",
		"received from ",
		"the area of ",
		"the Bermuda ",
		"triangle.",
		"",	
		"Your ",
		"assignment :",
		"To go to the ",
		"place of last ",
		"contact and to ",
		"find out where ",
		"the vessel is, ",
		"and why ",
		"communication",
		"had been",
		"interrupted.",
		"We will be  ",
		"constantly in ",
		"touch with you ",
		"via radio.",
		"",
		"",
		"",
		"",
		"",""		
	},
	{
		"Капитан, у нас ",
		"произошла чрезвычайная",
		"ситуация .",
		"Сверх секретное судно",
		"пропало во время ",
		"выполнения задания.",
		"---------",
		"Последний раз сигнал",
		"был получен из района",
		"бермудского треугольника.",
		"Ваша задача :",
		"Отправится на место ",
		"последнего контакта ",
		"и выяснить где судно,",
		"и почему с ним нет",
		"связи.",		
		"Мы будем с вами ",
		"постоянно на связи.",		
		"",
		"",				
		"",				
		"",				
		""		
	}
	};

	/**
	 * Briefing sent on arrival at the site, directing the ship to the quadrant of an intercepted
	 * coded signal.
	 */
	public static final String[][] history2 = { {
		"You are on ",
		"site.",
		"There is ",
		"still no ",
		"communication ",
		"with the ",
		"vessel.",
		"But we have ",
		"intercepted ",
		"one coded ",
		"signal.",
		"Go to it in ",
		"this quadrant ",
		"and find out ",
		"everything.",
		"",	
		"",	
		"",	
		"",	
		"",
		""		
	},
	{
		"Вы на месте. ",
		"Судно по прежнему на",
		" связь не выходит.",
		"Но мы перехватили  ",
		"какой-то ",
		"закодированный сигнал.",
		"Отправляйтесь в этот ",
		"квадрат и все выясните.",
		"",			
		""		
	}
	};
	
	
	/**
	 * Briefing about reported movements near the ship.
	 */
	public static final String[][] history3 = { {
		"The ",
		"Investigative ",
		"team reports ",
		"on movements ",
		"near you.",
		"Check it out  ",
		"immediately, ",
		"and report.",
		"",	
		"",	
		"",	
		"",
		"",
		""		
	},
	{
		"Разведка сообщает o",
		"передвижениях недалеко",
		"от вас.",
		"Немедленно",
		"проверить и доложить.",
		"",		
		"",		
		"",		
		"",		
		""


	}
	};



	/**
	 * Briefing after rescuing a fisherman: move to a marked square and wait there.
	 */
	public static final String[][] history4 = { {
		"The fisherman ",
		"you rescued  ",
		"has given us ",
		"additional",				
	    "information.",
		"Your task:",
		"move to the  ",
		"designated",				
	    "square, and ",
		"remain  ",
		"there until ",
		"further",
		"instruction.",
		 "",
		"",
		"",
		"",
		"",
		""
	},
	{
		"Спасенный вами рыбак ",
		"дал нам дополнительную ",
		"информацию.",
		"Ваша задача :",
		"пареместится в",
		"обозначенный квадрат,",
		"и оставаться там",
		"до дальнейших указаний.",
		"",				
	   ""				
	 	
	}
	};

	/**
	 * Briefing pointing the ship toward the Bermuda islands.
	 */
	public static final String[][] history5 = { {
		"The ",
		"intercepted ",
		"information  ",
		"revealed that ",
		"our object may ",
		"be near the ",
		"Bermuda ",
		"islands.",
		"Go there ",
		"immediately!",
		"",	
		"",	
		"",	
		"",
		"",	
		""		
	},
	{
		"Была перехвачена",
		"информация, что наш",
		"обьект может находится",
		"около бермудских островов.",
		"Немедленно",		
		"отправляйтесь туда.",
		"","","","","",""	
	}
	};	
	/**
	 * Briefing that the object was seized by pirates and will be moved to Miami.
	 */
	public static final String[][] history6 = { {
		
		"Your sent  ",
		"information",
		"confirms our ",
		"fears.",

		"The object was ",
		"seized by ",
		"pirates.",
		"And will soon ",
		"be transferred ",
		"to Miami.",
		"Go there and ",
		"wait for ",
		"further",
		"instructions.",				
		"","","","",""		
	},
	{
		"Высланная вами",
		"информация подтверждает",
		"наши опасения .",
		"Обьект захвачен",
		"пиратами.",
		"И скоро будет",
		"направлен к Маями.",
		"квадрат и все выясните.",
		"Отправляйтесь туда",
		"и ждите",
		"дальнейших указаний."
	}
	};
	/**
	 * Briefing about several nearby vessels that may be pirates.
	 */
	public static final String[][] history7 = { {
		
		"According to ",
		"the last ",
		"dispatch there ",
		"are some ",
		"vessels close ",
		"to you.",
		 "There probably ",
		 "are pirates, ",
		 "try to check ",
		 "them all out.",
		 "","","","",""		
	},
	{
		"По последним данным",
		"недалеко от вас ",
		"несколько судов.",
		"Возможно это пираты,",
		"постарайтесь",
		"проверить всех.",
		"","","",""	
	}
	};	
	
	/**
	 * Final briefing ordering the destruction of the pirate base.
	 */
	public static final String[][] history8 = { {
		
		
		"The  ",
		"investigation",
		"uncovered the",
		"pirates base ",
		"of operation ",
		"that contains  ",
		"our object.",
		"Destroy the  ",
		"base and all ",
		"who resist.",
		"Report results.",
		"","","","",""		
	},
	{
		"Разведкой была",
		"обнаружена база",
		"пиратов, где ",
		"находится наш обьект.",
		"Уничтожить базу",
		"и всех кто окажет",
		"сопротивление.",
		"О результате доложить.",
		"",""	
	}
	};	
	

	
	/**
	 * fraza1 to fraza6 hold short remarks in the same two-row layout, English first and Russian
	 * second.
	 */
	public static final String [][]fraza1 = { {		
		"Captain, ahead ",
		"of us are ",
		"mines. ",
		"Mines for me ",
		"aren't the ",
		"problem.",
		"Full speed ",
		"ahead.",
		"","","","",""
	},{
		"Капитаааааааан,",
		"впереди мины.",
		"Мины для меня",
		"не помеха.",
		"Полный вперед.",
		"","","","",""
	}
	};
	
	public static final String [][]fraza4 = { {		
		"Give up and ",
		"we'll let you ",
		"live.",
		"May be... ",
		"","","","",""
	},{
		"Сдавайтесь и мы",
		"оставим вас в живых.",
		"","Наверно.....","","",""
	}
	};
	
	public static final String [][]fraza5 = { {		
		"Be careful, ",
		"I am very ",
		"angry.",
		"Everyone to ",
		"the island.",
		 "Don't get ",
		 "captured!",
		 "","","","",""
	},{
		"Ну держитесь,",
		"я сильно рассердился.",
		"Все на остров.",
		"Пленных не брать!!!",
		"","","","","",""
	}
	};
	
	/**
	 * Both rows are empty arrays, so any index into either row is out of range and a caller must
	 * check the length first.
	 */
	public static final String [][]fraza2 = { {},{}

	};
	
	public static final String [][]fraza3 = { {
		"We'll stop  ",
		"you now.",
		"Launch ",
		"Torpedoes !!",
		"","","","",""
	},{
		"Сейчас мы тебя",
		"остановим.",
		"Торпеды к бою.",
		"Давай быстрей",
		"шевелись, уходит",
		"","","","",""
	}
	};	
	
		
	public static final String [][]fraza6 = { {
		"Ha-ha-ha",
		"Now, for sure,",
		 "you won't ",
		 "leave. ",
		 "","","","",""
	},{
		"ХА-ХА-ХА",
		"Теперь точно ",
		"не уйдешь.",
		"","",""
	}
	};

	/**
	 * Closing award text for rescuing the hostages and destroying the pirate base.
	 */
	public static final String [][]pobeda = { {
		
		
		"For courage  ",
		"and heroism ",
		"during of ",
		"performance of ",
		"duty, for the",
		"rescue of ",
		"hostages and ",
		"destruction of",
		"the pirate ",
		"base.",
		"You are ",
		"awarded  the ",
		"supreme award.",
		"","","","",""		
	},
	{
		"За мужество и героизм",
		"при выполнении",
		"задания, за спасение",
		"заложников и ",
		"уничтожение пиратской",
		"базы.",
		"Вы награждаетесь",
		"высшей наградой.",
		"",""	
	}
	};	
	
	
	
	
	/**
	 * The English row repeats fraza3's English row, but the Russian rows differ. The trailing
	 * comma in the Russian row is allowed in a Java array initializer and adds no element.
	 */
	public static final String [][]nadpisj1 = { {		
		"We'll stop  ",
		"you now.",
		"Launch ",
		"Torpedoes !!",
		"","","","",""
	},{
		"Сейчас мы тебя ",
		"остановим.",
		"Торпеды к бою!!!!",
		"","",
	}
	};
	
	/**
	 * Remark shown after a torpedo miss.
	 */
	public static final String [][]nadpisj2 = { {
		"Oh crap !.....",
		"At least try ",
		"not to miss  ",
		"this time!",
		"","","","",""
	},{
		"Ну мазила.....",
		"Ну хоть сейчас не промахнись.",
		"","","","",""
	}
	};


	/**
	 * A shorter remark about a miss.
	 */
	public static final String [][]nadpisj3 = { {
		"Bummer.. *#$%.",
		"Butterfingers! ",
		"","","","",""
	},{
		"Мазила..@#$%.",
		"Откуда у тебя ", 
		"руки растут??",
		"","",
	}
	};
	
	/**
	 * Remark for a torpedo hit.
	 */
	public static final String [][]nadpisj4 = { {
		"Excellent!",
		"We hit him!!! ",
		"","","","",""
	},{
		"    Отлично!",
		"Мы попали в него!!!",
		"","",
	}
	};


	/**
	 * Set by the constructor and not read anywhere else in this class.
	 */
	public GameScreen gs = null;
	/**
	 * Maps keys to Russian text and is read only on the "ru" path of get. It is a raw Hashtable,
	 * so get casts each value to String.
	 */
	private Hashtable translations = null;

	/**
	 * Stores the screen, then creates the translation table so that get can look keys up right
	 * after construction.
	 */
	public Strings(GameScreen gs)
	{
		super();

		this.gs = gs;
		initTranslations();
	}

	/**
	 * Replaces the table with a new empty one, dropping every earlier entry, so calling it again
	 * resets all translations.
	 */
	public void initTranslations()
	{
		translations = null;
		translations = new Hashtable();
	}
		

	/**
	 * On the Russian path it returns the table entry for the key; otherwise it returns the key
	 * itself, so English keys serve directly as English text. Example: with locale "en",
	 * get("Start") returns "Start" and sets locint to 0. With locale "ru" and no entry for
	 * "Start", it returns "###" and sets locint to 1.
	 */
	public String get(String key) {
		String s;
		if("ru".equals(locale)) {
		locint = 1;
		s = (String)translations.get(key);
   	}
   	else
   	{
   		locint = 0;
   		s = key;
   	}
   	// A key with no translation, or a null key on the English path, yields the "###" marker
   	// instead of null, so callers never receive null.
   	if(s == null) s = "###";
   	return s;
   }

}
