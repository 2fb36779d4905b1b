/*
 * Holds one run's missed and covered method counts, its creation time and the derived covered
 * percentage, and is serialized so a later run can compare against it.
 */
import java.io.Serializable;
import java.util.Date;

/**
 * Simple pojo to hold data
 *
 */
public class ObjBinaryData implements Serializable {
	int TOTAL_METHOD_MISSED;
	int TOTAL_METHOD_COVERED;
	Date date;
	float percentage;

	ObjBinaryData(int missed, int covered) {
		this.TOTAL_METHOD_MISSED = missed;
		this.TOTAL_METHOD_COVERED = covered;
		this.date = new Date();
		// With 25 missed and 75 covered this gives 75.0; with both zero, float division yields NaN
		// instead of throwing.
		this.percentage = ((float) TOTAL_METHOD_COVERED / (TOTAL_METHOD_MISSED + TOTAL_METHOD_COVERED)) * 100;
	}

	@Override
	public String toString() {
		return new StringBuffer().append(TOTAL_METHOD_MISSED).append("\n").append(TOTAL_METHOD_COVERED).append("\n")
				.append(date).append("\n").append(percentage).toString();
	}
}
