/*
 * Groups plain serializable data holders whose public field names, such as client_id or
 * todays_rank, act as the JSON keys under Gson's default field naming, together with one shared
 * Gson instance.
 */
package nl.zaltevo.timestables3.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.List;

public class DataWrappers {

    /**
     * Date fields are written and parsed with the pattern yyyy-MM-dd-HH.mm.ss rather than Gson's
     * default format; String fields such as created_at are not affected by it.
     */
    protected static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd-HH.mm.ss").create();

	public static class RecordWrapper implements Serializable {

		private static final long serialVersionUID = -9173625533475831377L;

		public String client_id;
		public String player_id;  //playerid
		public String age_cat;
		public String lng_cat;
		public String group_key;
		
		/**
		 * Carries a batch of LogRecord entries under the identifiers above.
		 */
		public List<LogRecord> records;
	}
	
	public static class ServerResponse implements Serializable {
		
		private static final long serialVersionUID = -9173625533475831388L;

		public boolean success;
		
		public int todays_rank;
		public int monthly_rank;
		public int alltime_rank;

		public String update;
		public String info;
		public String feedback;
		public String version;
		public String hash;
		
		public String created_at;

	}

	public static class ReportMetaData implements Serializable  {

		private static final long serialVersionUID = -9193825533475321377L;

		public String weburl;
        public String apiurl;
        
        public String[] reportlist;
        
        public String report;
        public String created_at;
        
	}

}
