/*
 * Names of the temperature and tips tables and their columns, which DBHelper uses to build its
 * CREATE TABLE statements. The fields are mutable statics rather than final constants.
 */
package health.linktop.wtb.db;

public class DataBaseHolder {
	public static class Temp{
		public static String Table = "temp";
		public static String Table_uid = "uid";
		public static String Table_pid = "pid";
		public static String Table_date = "date";
		public static String Table_temp = "temp"; 
		public static String Table_rtemp = "rtemp"; 

	}

	public static class Tips{
		public static String Table = "tips";
		public static String Table_uid = "uid";
		public static String Table_title = "title";
		public static String Table_text = "text"; 
	}
}
