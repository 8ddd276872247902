/*
 * Models a stored birthday row built from a mobile registry's identification, and offers static
 * helpers over its table. convert strips the identification to digits and, when eleven remain,
 * reads year, month and day from the first six. computeLeftTime fills the unstored dayLeft count
 * from month and day only. Remove, sincro, getAll, UpdatebyNumber and Add each open their own
 * BirthdayHelper and work through its DAO.
 */
package cu.obtetia.qvacall.coveretecsa.etecsa.db.Model;

import android.content.Context;
import android.text.format.Time;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import cu.obtetia.qvacall.coveretecsa.etecsa.filter.TextCodec;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Helpers.BirthdayHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@DatabaseTable(tableName = "birthday")
public class Birthday {

	@DatabaseField(columnName="name") 
	private String name;
	
	/**
	 * New rows get "0" from the column default; UpdatebyNumber sets it to "1" on the row matching
	 * a number.
	 */
	@DatabaseField(columnName="descartado",defaultValue="0") 
	private String descartado;
	
	
	
	@DatabaseField(columnName="identification") 
	private String identification;
	
	@DatabaseField(columnName="number") 
	private String number;
	
	@DatabaseField(columnName="contactName") 
	private String contactName;
	
	@DatabaseField(columnName = "year") 
	private int year;
	
	@DatabaseField(columnName = "day") 
	private int day;
	
	@DatabaseField(columnName = "month") 
	private int month;
	
	/**
	 * Not stored, so loaded rows hold 0 here until computeLeftTime or setDayLeft fills it.
	 */
	@DatabaseField(persisted=false) 
	private int dayLeft;
	
	@DatabaseField(columnName = "photoUri") 
	private String photoUri;
	
	@DatabaseField(columnName = "contactId") 
	private int contactId;
	
	/**
	 * Assigned by the database on insert; Remove deletes by it and Add's createOrUpdate matches on
	 * it.
	 */
	@DatabaseField(generatedId = true) 
	private int id;

	

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	

	public String getName() {
		return name;
	}

	
	
	public String getDescartado() {
		return descartado;
	}

	public void setDescartado(String descartado) {
		this.descartado = descartado;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIdentification() {
		return identification;
	}

	public void setIdentification(String identification) {
		this.identification = identification;
	}

	
	public String getPhotoUri() {
		return photoUri;
	}

	public void setPhotoUri(String photoUri) {
		this.photoUri = photoUri;
	}

	public int getContactId() {
		return contactId;
	}

	public void setContactId(int contactId) {
		this.contactId = contactId;
	}

	
	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	/**
	 * Keeps only registries of type 2, cast to MovilPhoneRegistry, whose identification is longer
	 * than six characters and has exactly 11 digits once non-digits are removed; others are
	 * dropped with no error. The year kept here is the raw two-digit value and contactName stays
	 * unset. Example: "85031212345" gives year 85, month 3, day 12.
	 */
	public static List<Birthday> convert(List<PhoneRegistry> source) {
	    List<Birthday> response = new ArrayList<Birthday>();
	    for (PhoneRegistry phoneRegistry : source) {
	        if (phoneRegistry.getType() == 2) {
	            MovilPhoneRegistry mpr = (MovilPhoneRegistry)phoneRegistry;
	        	if (mpr.getIdentification() != null  && mpr.getIdentification().length() > 6){
	        	        Birthday birthday = new Birthday();
	        	        birthday.setName(phoneRegistry.getName());
	        	        birthday.setNumber(phoneRegistry.getNumber());
	        	        birthday.setPhotoUri(phoneRegistry.getPhotouri());
	        	        if (mpr.getIdentification() != null ){
	        	        	String iden = mpr.getIdentification().replaceAll("[^0-9]", "");
	        	        	if (iden.length()==11)
		        	        {
		        	        	birthday.setYear(Integer.parseInt(iden.substring(0, 2)));
		        	        	birthday.setMonth(Integer.parseInt(iden.substring(2, 4)));
		        	        	birthday.setDay(Integer.parseInt(iden.substring(4, 6)));
		        	        	response.add(birthday);
		        	        }
	        	        	
	        	        }
	        	        
	        	}
	        }
	    }
	    return response;
	}
	
	/**
	 * Same checks as the list version, but returns null for any registry that fails the type,
	 * length or digit test, passes the name through TextCodec.scramble when TextCodec.isMostlyWide
	 * reports true, and widens the year to four digits.
	 */
	public static Birthday convert(PhoneRegistry source,String contactName) {
	   
	        if (source.getType() == 2) {
	            MovilPhoneRegistry mpr = (MovilPhoneRegistry)source;
	        	if (mpr.getIdentification() != null  && mpr.getIdentification().length() > 6){
	        	        Birthday birthday = new Birthday();
	        	        birthday.setName(TextCodec.isMostlyWide(source.getName())?TextCodec.scramble( source.getName()):source.getName());
	        	        birthday.setNumber(source.getNumber());
	        	        birthday.setPhotoUri(source.getPhotouri());
	        	        birthday.setContactName(contactName);
	        	        if (mpr.getIdentification() != null ){
	        	        	String iden = mpr.getIdentification().replaceAll("[^0-9]", "");
	        	        	if (iden.length()==11)
		        	        {
	        	        		 // The comparison uses the last two digits of the current year: if
	        	        		 // those are 24, digits 05 give 2005 while 24 and 85 give 1924 and
	        	        		 // 1985.
	        	        		 int age =  Integer.parseInt(iden.substring(0, 2));
	        	        		 // two-digit years below the current one belong to the 2000s
	        	        		 if  (age < Integer.parseInt((Calendar.getInstance().get(Calendar.YEAR)+"").substring(2))) {
	        	        			  age = 2000 + age; 
	        	        		 
	        	        		 } else {
	        	        			 age = 1900 + age;
	        	        			 
	        	        		 }
		        	        	birthday.setYear(age);
		        	        	birthday.setMonth(Integer.parseInt(iden.substring(2, 4)));
		        	        	birthday.setDay(Integer.parseInt(iden.substring(4, 6)));
		        	        	return birthday;
		        	        }
	        	        	
	        	        }
	        	        
	        	}
	        }
	    return null;
	}
	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	/**
	 * dayLeft becomes 0 when month and day match today; otherwise it is derived from the gap
	 * between now and this month and day placed in the current year. A date already passed gives a
	 * negative gap, which, set as UTC, lands in the year before the epoch, so its yearDay counts
	 * back from year end: ten days ago gives about 355.
	 */
	public void computeLeftTime() {
		Time today = new Time();
		today.setToNow();
		today.hour = 0;
		today.minute = 0;
		today.second = 0;
		Calendar calendar = Calendar.getInstance();

		calendar.set(Calendar.YEAR, today.year);
		calendar.set(Calendar.MONTH, (this.month - 1));
		calendar.set(Calendar.DATE, this.day);

		Time birthdayTime = new Time();
		// Restores today's clock time, so the gap below runs from now rather than from midnight.
		today.setToNow();
		birthdayTime.set(calendar.getTimeInMillis());
		birthdayTime.hour = 0;
		birthdayTime.minute = 0;
		birthdayTime.second = 0;

		Time diff = new Time(Time.TIMEZONE_UTC);
		long diffT = birthdayTime.toMillis(true) - today.toMillis(true);
		diff.set(diffT);
		diff.normalize(true);
		this.dayLeft = 0;

		if (birthdayTime.monthDay == today.monthDay
				&& birthdayTime.month == today.month) {
			this.dayLeft = 0;
		} else {
			// yearDay is the zero-based whole-day part of the gap; results of a full year or more
			// lose 365, and adding one counts the partial day. Example: birthday midnight four and
			// a half days away gives 4, then 5.
			this.dayLeft = diff.yearDay;
			if (365 <= this.dayLeft) {
				this.dayLeft -= 365;
			}
			this.dayLeft += 1;
		}
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDayLeft() {
		return this.dayLeft;
	}

	public void setDayLeft(int i) {
		this.dayLeft = i;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}
	
	/**
	 * An id of -1 deletes every row through an unfiltered delete builder; any other id deletes
	 * just that row, and an absent id deletes nothing. SQL errors are printed and swallowed.
	 */
	public static void Remove(Context ctx,int id) {
		BirthdayHelper helper = new BirthdayHelper(ctx);
		try {
			if (id ==-1){
			DeleteBuilder<Birthday, Integer> qb = helper.getDao()
					.deleteBuilder();
			helper.getDao().delete(qb.prepare());
			} else {
				helper.getDao().deleteById(id);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			helper.close();
		}
		
	}
	
	/**
	 * Inserts each item whose number has no stored row yet and leaves existing rows unchanged; a
	 * number repeated in the list is inserted once, because the later query finds the earlier
	 * insert.
	 */
	public static void sincro(Context ctx, List<Birthday> lst) {
		List<Birthday> temp = new ArrayList<>();
		BirthdayHelper helper = new BirthdayHelper(ctx);
		try {
		  
		  for(Birthday cc : lst) {
			 
			  QueryBuilder<Birthday, Integer> qb = helper.getDao().queryBuilder();
		   	  qb.where().eq("number", cc.getNumber());
		   	  
		   	   Birthday pr = helper.getDao().queryForFirst(qb.prepare());
		   	   if (pr ==null) {
		   		helper.getDao().create(cc);
		   	   }
		  	
		   }
		    
		
		} catch (SQLException e) {
		    e.printStackTrace();
		} finally {
		    helper.close();
		}
		
	}
	/**
	 * Returns every stored row, or an empty list if the query throws.
	 */
	public static List<Birthday> getAll(Context ctx) {
		  
		BirthdayHelper helper = new BirthdayHelper(ctx);
		List<Birthday> temp = new ArrayList<>();
		try {
		  QueryBuilder<Birthday, Integer> qb = helper.getDao().queryBuilder();
		   	   temp = qb.query();
		  	
		    
		} catch (SQLException e) {
		    e.printStackTrace();
		} finally {
		    helper.close();
		}
		
		return temp;
		
	}
	
	/**
	 * Marks only the first row found for the number and does nothing when none matches.
	 */
	public static void UpdatebyNumber(Context ctx,String number) {
		try {
			BirthdayHelper helper = new BirthdayHelper(ctx);
			QueryBuilder<Birthday, Integer> qb = helper.getDao().queryBuilder();
		   	  qb.where().eq("number", number);
		   	  Birthday d = helper.getDao().queryForFirst(qb.prepare());
		   	Dao<Birthday, Integer> dao = helper.getDao();
		   	   if (d!=null) {
		   	 d.setDescartado("1");
		   	dao.update(d);
		   	   }
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * createOrUpdate inserts the item when its id is not in the table and updates that row
	 * otherwise.
	 */
	public static void Add(Context ctx,Birthday itemToAdd) {
		
		BirthdayHelper helper = new BirthdayHelper(ctx);
		
		try {
			helper.getDao().createOrUpdate(itemToAdd);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
		    helper.close();
		}
		
	}
}
