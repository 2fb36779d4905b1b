import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * @description This class sums the missed and covered method counts of a
 *  coverage report and tells whether code coverage has increased compared
 *  to the previously stored run.
 *
 */
public class CodeCoverageExtend {
	private static int TOTAL_METHOD_MISSED = 0;
	private static int TOTAL_METHOD_COVERED = 0;

	public static void main(String[] args) throws IOException {
		
		if (args.length != 3) {
			System.out.println("Check the number of argument you passed");
			System.exit(1);
		}

		File file = new File(args[0]);
		FileReader fileReader = new FileReader(file);
		BufferedReader buff = new BufferedReader(fileReader);

		// read the header
		String firstLine = buff.readLine();

		// split the columns
		String[] headers = firstLine.split(",");

		// Stays -1 when no header column matches, and reading a row then throws from the array
		// access.
		int missedColumn = -1;
		int coveredColumn = -1;

		// get the indexes
		for (int i = 0; i < headers.length; i++) {
			String header = headers[i];
			// contains() matches substrings, so the last matching column wins.
			if (header.contains("METHOD_MISSED"))
				missedColumn = i;
			if (header.contains("METHOD_COVERED"))
				coveredColumn = i;
		}

		String line;
		// Every data row must hold a plain integer in both columns, with no quoted commas.
		while ((line = buff.readLine()) != null) {
			// parse the line
			TOTAL_METHOD_MISSED += readvalueAtColumn(line, missedColumn);
			TOTAL_METHOD_COVERED += readvalueAtColumn(line, coveredColumn);
		}
		buff.close();
		
		//Read previous binary data
		ObjBinaryData previousData = readBinaryData(args[1]);
		//store current binary data
		writeBinaryData(args[1]);
		
		// calculate current percentage
		float currentPercentage =((float)TOTAL_METHOD_COVERED/(TOTAL_METHOD_MISSED+TOTAL_METHOD_COVERED))*100;
		// Previous minus current, so a negative value means coverage went up. For example, 50.0
		// before and 60.0 now gives -10.0, which is reported as an increase of 10.0. Zero and NaN
		// both take the decreased branch.
		float percentDiff = previousData.percentage - currentPercentage;
		
		// build the message
		String msg = percentDiff < 0 ? "The coverage has increased : " + Math.abs(percentDiff)
				:  "The coverage has decreased : " + Math.abs(percentDiff);		
		msg += "Current coverage is : "+ currentPercentage;
		System.out.println(msg);
		
		//write the values to property file
		writetoPropsFile(args[2], msg, currentPercentage);

	}

	/**
	 * Writes the result to property file
	 * @param path2Propfile
	 * @param msg
	 * @param currentPercent
	 * @throws IOException
	 */
	private static void writetoPropsFile(String path2Propfile, String msg, float currentPercent) throws IOException {
		File file = new File(path2Propfile);
		if (!file.exists()) {
			file.createNewFile();
		}

		String result = "\nCodeCoverageIncreased=";
		// The flag comes from the message wording, not from the numbers.
		result += msg.contains("increased");
		result += "\nCodeCoveragePercent="+currentPercent;
		
		// Opened in append mode, so each run adds another pair of keys to the file.
		FileWriter fileWriter = new FileWriter(file, true);
		fileWriter.append(result).close();
		System.out.println("Results written to file :"+path2Propfile);
	}

	/**
	 * Read binary data from previous build
	 * @param pathToFile
	 * @return
	 * @throws IOException
	 */
	private static ObjBinaryData readBinaryData(String pathToFile) throws IOException {
		// With no stored file, the default holds 0 of 0 methods, so its percentage is NaN.
		if (!new File(pathToFile).exists()) {
			//return a default object when no previous data exists
			return new ObjBinaryData(0, 0);
		}
		
		ObjectInputStream objectinputstream=null;
		FileInputStream streamIn = null;
		ObjBinaryData obj = null;
		try {
	        File file = new File(pathToFile);
	        streamIn = new FileInputStream(file);
	        objectinputstream = new ObjectInputStream(streamIn);
	        obj = (ObjBinaryData) objectinputstream.readObject();
	    } catch (Exception e) {
	        e.printStackTrace();
	    } finally{
	    	if (objectinputstream != null)
	    		objectinputstream.close();
			if (streamIn != null)
				streamIn.close();
	    }
		// The default, as with no stored file, when the file cannot be opened or deserialized.
		return obj != null ? obj : new ObjBinaryData(0, 0);
	}

	/**
	 * Store current binary data
	 * @param pathToFile
	 * @return
	 * @throws IOException
	 */
	private static boolean writeBinaryData(String pathToFile) throws IOException {
		ObjBinaryData obj = new ObjBinaryData(TOTAL_METHOD_MISSED, TOTAL_METHOD_COVERED);

		File file = new File(pathToFile);
		file.createNewFile();

		FileOutputStream fout = new FileOutputStream(file);
		ObjectOutputStream oos = new ObjectOutputStream(fout);

		try {
			oos.writeObject(obj);

		} catch (Exception ex) {
			ex.printStackTrace();
			return true;
		} finally {
			if (oos != null)
				oos.close();
			if (fout != null)
				fout.close();
		}
		return true;
	}

	/**
	 * read the value from corresponding column
	 * @param line
	 * @param column
	 * @return
	 */
	private static int readvalueAtColumn(String line, int column) {
		String[] split = line.split(",");
		// Only the upper bound is checked here; a negative index fails on the array access below.
		if (column >= split.length)
			throw new IndexOutOfBoundsException("method_missed> line.length");
		return Integer.parseInt(split[column]);
	}

}
