/*
 * Creates and prepares the local SQLite file ebkr.apk under Constant.DB_PATH, with the SetFiles,
 * IsOpens, Libs and MyFamous tables. It seeds one Libs row, and on first creation it also inserts
 * the MyFamous titles that init supplies. AboutDao reads the encoded ABOUT_DATA text from here.
 */
package com.teltenor.sichuan.ctest.model;

import android.database.sqlite.SQLiteDatabase;

import com.teltenor.sichuan.ctest.common.Constant;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class InitDataInfoDao{

	public static String Create_DB = "ebkr.apk";// 存储版本的db库，包括库的地址、密码、控制文件路径DB

	// encrypted about text
	public static String ABOUT_DATA = "9s9ZNZ6rKHCbpPV+sucCFsmfkbuBHeLzJj1atsm4aMv4UwHfM4m0uRWAFsnLxUM7nkvFECTCi3HUgk1fFBUKGYim9TJGdJb5fJ5s1o1j4bLMHket+70R8GcsjC+ckydTFGnfe2vgq0vcMeeQGJQTC3GZ0tH7i2jPa7HDBZ+9OvGaHu4eEACTv1c7lk4rtHuS/e2FBvGMPt5lXt+GfKU29pFTg9gmlxpTEy7aSoNLMa7OELSDNsAZH8fSgvosaoKlw3/AfVThjNsuutj99bQxWVaKlvBYpTDSIG+Nm4PGhMqjxeHxjheE+/ShUQmoBgwNhB9JHtgg1LgAPOWPnUlxFLCC1YSafyEm/mHwNFPTCNTkpniX+zDtWQJYAKEOF3DwRAEGWAMNUuTNw1mAJGHhz4//YASN47N6EgPF+7ZdiH4G3Je36dRTjlhmwygiVnRuzqrfkCf4N+fuV7Xb0GSenCzKQg4LILGwWzgpCwFyD1tGTSdv6GkI87apNsFrEiWKzPYIelHNy8489Gr1ANmzlUbyOcfw2YiaTM181kpWMS44HsUNSY9xHiYr/wxXrPZ+GJvhsX/3YVkFA+FsBBUMG8d3X+oiUSHdl4ehpl+iXjgmK/8MV6z2fhib4bF/92FZOb9gOjdoBEDtz5QcCGXmGq/wWa/07Feoh1GQP/cV/k60nVH/x4tEZzI/6BMhRiwYlTBVC7CAbIeTROlODoQMakhGxppdMsKo0UoOL+A71HXJKyvgNFXSAEjGxl8OO963rsm1PwrUaEYDbopgl39/B9FKDi/gO9R1D1W/UrYogRpm8v1oYYWz1nDLZWCW1K5DlIeU1EIrbvX55qdVcuyA/hVLt8YCExGmJTQs0TsTit5mjg28TdWC7BdORfEPAZASHtvPTeiKIYul+NXQDxiowsrgRsR3VNmROMhZdGVYuvS7drInfWMh2PWAmVm2MB4mNmFqT8dGyRtVbZV30NAZcmXSJhfl9AKsz0dWNX8W8SnD5xEQtqsy3SYo76kUm5wFHP2lucP76luIpvUyRnSW+XyebNaNY+Gydlm2vQn4Zg3lCwnsHqColcNt+M4VVZ6tKqKzo/P42KMB7EY1BAZaCS1MrBy9B8pEZCzrms8NlxonwE6zGRr3uFpgtvnANmYCT8U+5GroU+Jd/DGPBEXrV7td9x691IDXfi2PJ5SY5wp8xlAVK3lxhPrP3yaV0pAz/gWmm2Ix5RvnbGNWmPXmYX0+AVah+pUdXOSS7IwjdZ/xRVPyxc+R8+pfNx9RHsDAVV1O461ZSWoPumsVLTrZuQbcsKVTq/8XtXBtdAlpii+amT9COPaVeGGSxsTdjrhNfanUK5l8jAE7T75qd/m9M0nnphdaEGkzNacMTO+Qy7fNBACtc7lga0ZRXhfr9eoAatBTLunSYKWWR1qW7L7Kh9HD6yGVjKfu05vY8Sm2z6ONhT4xXup5fnbtjm+SL1T8EhskuMJHhGsybRPnxfJj5A==";
	
	// table mysets
	public static String MySet_Tab = "create table if not exists SetFiles (id integer primary key autoincrement,"
			+ "name text,"
			+ "hashcode text,"
			+ "size integer,"
			+ "ctime datetime)";

	// table mylibs
	public static String Lib_Tab = "create table if not exists Libs (id integer primary key autoincrement,"
			+ "name text,"// 软件库名称
			+ "num integer,"//版本数值
			+ "mylevel text,"// 软件级别
			+ "dbico text,"// 软件图标的asset文件名
			+ "db text,"// 软件库下载的文件名
			+ "dbversion integer,"// 软件版本号
			+ "isready integer,"// 软件是否准备好了，刚下载未解压是false，解压好了是true
			+ "otype integer,"// 0原始库，1更新库
			+ "btype integer,"// 1有书，0无书
			+ "isdown integer,"// 1已下载，0未下载（下载中也是0）
			+ "rtime text,"// 软件上架时间
			+ "utime text,"// 软件最后时间
			+ "cversion integer)";//软件所需要的客户端版本
	/**
	 * Seeds the single Libs row with a fixed id of 1, so running it against a table that already
	 * holds that id fails on the primary key.
	 */
	public String Lib_Data = "insert into Libs (id,name,num,mylevel,dbico,db,dbversion,isready,otype,btype,isdown,rtime,utime,cversion) "
			+ " values(1,'fs2INAdDo5c=',1,2,'net.png-ff9d48a1','ctest.apk',1,0,0,1,1,'2013-4-11','2013-4-13',1)";

	// table myfamous
	public static String MyFamou_Tab = "create table if not exists MyFamous (id integer primary key autoincrement,"
			+ "title text,"// 文件名
			+ "num integer,"// 版本号
			+ "bkid integer)";// 书的等级，以此区分词库级别
	/**
	 * Filled only by init, which appends to it; calling init twice would queue each title twice.
	 */
	public List<String> MyFamou_Data = new ArrayList<String>();


	// table myisopen
	public String IsOpen_Tab = "create table if not exists IsOpens (id integer primary key autoincrement,"
					+ "bid text,"//控制文件id
					+ "sd text)";//sc和date
	
	public void Create(){
		File db_f = new File(Constant.DB_PATH);
		File db = new File(Constant.DB_PATH +"/"+ Create_DB);
		// Creates the directory and any missing parents first, so the file can be created inside
		// it.
		if(!db_f.exists()){
			db_f.mkdirs();
		}
		
		// A new file gets all tables plus seed data. An existing file only has missing tables
		// created and the Libs seed retried.
		if(!db.exists()){
			try {
				// If createNewFile returns false, nothing is created. Only IOException is caught
				// in this branch, so an SQLException from execSQL would propagate.
				boolean is = db.createNewFile();
				if(is){
					SQLiteDatabase dbc = SQLiteDatabase.openOrCreateDatabase(db,
									null);
					dbc.execSQL(MySet_Tab);
					dbc.execSQL(IsOpen_Tab);
					dbc.execSQL(Lib_Tab);
					dbc.execSQL(MyFamou_Tab);
					dbc.execSQL(Lib_Data);
					// init must run before the loop; otherwise MyFamou_Data is empty and no titles
					// are inserted.
					init();
					for(int i = 0; i < MyFamou_Data.size(); i++){
						String title = MyFamou_Data.get(i);
						// num is the list position plus one and bkid is 0, so the third title gets
						// num 3. Titles go in as they are, without decoding.
						String sql = "insert into MyFamous(title, num, bkid) "
								+ "values('" + (title) + "'," + (i+1) + ", 0)";
						dbc.execSQL(sql);
					}
					dbc.close();
				}
			} catch (IOException e) {}
		} else {
			SQLiteDatabase dbc = null;
			try {
				// The create statements use if not exists, so rerunning them adds only missing
				// tables. The Libs insert throws when id 1 is already there, and the empty catch
				// swallows it.
				dbc = SQLiteDatabase.openOrCreateDatabase(db,null);
				dbc.execSQL(MySet_Tab);
				dbc.execSQL(IsOpen_Tab);
				dbc.execSQL(Lib_Tab);
				dbc.execSQL(MyFamou_Tab);
				dbc.execSQL(Lib_Data);
				
			} catch (Exception sq) {
			} finally {
				// Closes the handle whether or not a statement failed.
				if (dbc != null) {
					dbc.close();
				}
			}
		}
	}
	
	/**
	 * 这里是方便读取加密过的数据
	 */
	public void init(){
		// Ten encoded titles, in the order that gives them num values 1 to 10.
		MyFamou_Data.add("NSQFp0qYsPKd5wjAxJlWL7Gd4FdxQ4PG3eesizXmPhyajWutWyF7E4ud0iNeeXKExc0RGl8FA5R+SGuW64XD/g==");
		MyFamou_Data.add("9zg3yqZlhilzfOqcOtMcX1BrApSLwb5DRK/wjUATAba6m4nL2qVFoErWcbIarrco");
		MyFamou_Data.add("J9+Qh04LaL+/JbZzAS07nLktZgG1W8uRx0vRdN7x5Sc=");
		MyFamou_Data.add("Di6CcVi+7osRi9exO4m0tVp7g/ohGmdvphw+vMWkgAcDIRDeR+UXXia8DBwiG6FlT1Gfy/6uyaQ=");
		MyFamou_Data.add("+2wyzBD0hCmkQ/J80S5jl+gXFZevkfNcU/WhlRjsM6COeXRAUBUI2B/OqbbjNq2oT1Gfy/6uyaQ=");
		MyFamou_Data.add("DeXq5snEgBAqQFqLu+Jjy5DFdzUnaldPp4+913KqeZqN4AuZuJUibUf2peDw6ux+");
		MyFamou_Data.add("8vH3r8jKzFD4dZxPtub8P8qR6MAVO74DZPUX1CA6n8Niyy1+HrQcRFDw4SVsPRX9K62XEvY32irFPjCgV+Or0tRNY+k6b+fY");
		MyFamou_Data.add("R5AQZhNoOO2+U0CPeF4qfjMIYQRzbxw/yslmzQqn5PpM55YPtss6fubO+4WDJDuQ2uYbSyED1GRFJQmn2Hli/iP1bOma7u0h");
		MyFamou_Data.add("vEZ6o1kOUUPlW75rmrFnZs6csbE0oH8/GK/sGuev9uPO+q5cB+F0nutX/WeT+VWWWCThibsflbk=");
		MyFamou_Data.add("eSJOSvWWCNDDh8SF8GqIZK5WS7qF/wMxPn2Izc1iZykzx4GpnKXOTA==");
	}
	
}
