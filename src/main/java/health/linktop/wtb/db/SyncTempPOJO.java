package health.linktop.wtb.db;

/**
 * Plain holder for one temperature reading to sync: the device id, the date and the value.
 */
public class SyncTempPOJO {

	/** 设备id*/
	public String pid;
	/** 测温日期*/
	public String date;
	/** 测温 温度*/
	public double temp;

	public SyncTempPOJO(String pid, String date, double temp) {
		super();
		this.pid = pid;
		this.date = date;
		this.temp = temp;
	}

}
