/*
 * Checks the CodeCoverageExtend program end to end by launching it in a fresh JVM for each run,
 * then inspecting its exit status, its combined console output and the properties file it writes.
 * Each test builds small CSV reports in a temporary folder. The comparison test passes the same
 * data file to three runs in order, so each run is judged against the percentage the previous run
 * stored.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the program as its users do: one JVM for each run, since main keeps its
 * totals in static fields and calls System.exit on the usage error.
 */
public class CodeCoverageExtendTest {
	private static final String HEADER = "GROUP,PACKAGE,CLASS,INSTRUCTION_MISSED,INSTRUCTION_COVERED,"
			+ "BRANCH_MISSED,BRANCH_COVERED,LINE_MISSED,LINE_COVERED,COMPLEXITY_MISSED,"
			+ "COMPLEXITY_COVERED,METHOD_MISSED,METHOD_COVERED";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Console output of the latest run, kept so that failing assertions can show it.
	 */
	private String output;

	private int run(String... args) throws Exception {
		String[] command = new String[4 + args.length];
		// Uses the java launcher of the JVM running the tests; the relative classpath below needs
		// the working directory to be the project root with the classes already compiled.
		command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		command[1] = "-cp";
		command[2] = "target/classes";
		command[3] = "CodeCoverageExtend";
		System.arraycopy(args, 0, command, 4, args.length);
		// Standard error is merged into the output, so messages on either stream are checked; all
		// output is read before waitFor so the child cannot block on a full pipe.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		output = new String(process.getInputStream().readAllBytes(), Charset.defaultCharset());
		return process.waitFor();
	}

	/**
	 * Writes a report of two classes; the method counts are given in pairs of
	 * missed and covered, and the other columns hold values that must not be summed.
	 */
	private String report(String name, int missed1, int covered1, int missed2, int covered2) throws IOException {
		File file = folder.newFile(name);
		FileWriter writer = new FileWriter(file);
		writer.write(HEADER + "\n");
		writer.write("app,pkg,A,90,10,9,1,30,3,7,2," + missed1 + "," + covered1 + "\n");
		writer.write("app,pkg,B,80,20,8,2,40,4,6,3," + missed2 + "," + covered2 + "\n");
		writer.close();
		return file.getPath();
	}

	private Properties properties(File file) throws IOException {
		Properties properties = new Properties();
		FileReader reader = new FileReader(file);
		properties.load(reader);
		reader.close();
		return properties;
	}

	@Test
	public void comparesEachRunWithThePreviousOne() throws Exception {
		File data = new File(folder.getRoot(), "data.ser");
		File props = new File(folder.getRoot(), "result.properties");

		// Method counts sum to 5 missed and 5 covered, so 5 of 10 gives 50 percent.
		assertEquals(0, run(report("first.csv", 3, 1, 2, 4), data.getPath(), props.getPath()));
		assertTrue(data.exists());
		Properties result = properties(props);
		assertEquals(50f, Float.parseFloat(result.getProperty("CodeCoveragePercent")), 0.001f);

		// 2 missed and 8 covered give 80 percent, 30 points above the stored 50.
		assertEquals(0, run(report("higher.csv", 1, 3, 1, 5), data.getPath(), props.getPath()));
		assertTrue(output, output.contains("The coverage has increased : 30.0"));
		result = properties(props);
		assertEquals("true", result.getProperty("CodeCoverageIncreased"));
		assertEquals(80f, Float.parseFloat(result.getProperty("CodeCoveragePercent")), 0.001f);

		// 6 missed and 4 covered give 40 percent, 40 points below the stored 80.
		assertEquals(0, run(report("lower.csv", 4, 2, 2, 2), data.getPath(), props.getPath()));
		assertTrue(output, output.contains("The coverage has decreased : 40.0"));
		result = properties(props);
		assertEquals("false", result.getProperty("CodeCoverageIncreased"));
		assertEquals(40f, Float.parseFloat(result.getProperty("CodeCoveragePercent")), 0.001f);
	}

	@Test
	public void startsAfreshFromAnUnreadableDataFile() throws Exception {
		// newFile creates an empty file, which the program must treat as holding no previous
		// result rather than failing.
		File data = folder.newFile("data.ser");
		File props = new File(folder.getRoot(), "result.properties");

		assertEquals(0, run(report("first.csv", 3, 1, 2, 4), data.getPath(), props.getPath()));
		assertEquals(50f, Float.parseFloat(properties(props).getProperty("CodeCoveragePercent")), 0.001f);
	}

	@Test
	public void rejectsAWrongNumberOfArguments() throws Exception {
		// One argument instead of three must end the run with exit status 1.
		assertEquals(1, run("report.csv"));
		assertTrue(output, output.contains("Check the number of argument you passed"));
	}
}
