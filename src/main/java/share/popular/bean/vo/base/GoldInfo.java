/*
 * Bean of four int settings, all starting at 0, read and written only through one-line getters and
 * setters that keep values as given, with no range checks.
 */
package share.popular.bean.vo.base;

public class GoldInfo {
	
	private int daysForWeek=0;
	private int daysForWeekType=0;
	private int numForMessage=0;
	private int sign=0;

	public int getDaysForWeek() { return daysForWeek; }

	public void setDaysForWeek(int daysForWeek) { this.daysForWeek = daysForWeek; }

	public int getDaysForWeekType() { return daysForWeekType; }

	public void setDaysForWeekType(int daysForWeekType) { this.daysForWeekType = daysForWeekType; }

	public int getNumForMessage() { return numForMessage; }

	public void setNumForMessage(int numForMessage) { this.numForMessage = numForMessage; }

	public int getSign() { return sign; }

	public void setSign(int sign) { this.sign = sign; }
}
