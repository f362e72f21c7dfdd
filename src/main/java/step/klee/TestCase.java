package step.klee;

/**
 * One test: the variables of a satisfiable path and their values, paired by index.
 */
public class TestCase {

	private final String[] parameters;
	private final String[] assignments;

	public TestCase(String[] parameters, String[] assignments) {
		this.parameters = parameters;
		this.assignments = assignments;
	}

	/**
	 * One line, ending in a line break, for example "x = 7; y = 3\n". A test with no variables
	 * gives an empty line. The solver breaks long values over several lines, so each run of
	 * whitespace in a value is printed as one space.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < this.parameters.length; i++) {
			if (i > 0)
				sb.append("; ");
			sb.append(this.parameters[i]).append(" = ").append(this.assignments[i].replaceAll("\\s+", " "));
		}
		sb.append("\n");
		return sb.toString();
	}
}
