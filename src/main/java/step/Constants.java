package step;

/**
 * Shared numeric settings of the SMT layer.
 */
public class Constants {

	/**
	 * Cap on the parameter names an expression collects, and initial capacity of the solver's
	 * phi cache. DecisionGraphBuilder.build sets it to the number of frame axioms; approaches that
	 * never build keep this positive default, so the cap does not cut their variable sets short.
	 */
	public static int phiVarsNumber = 1024;

	/**
	 * Index of a parameter literal, e.g. 2 for "STEPparameter2".
	 */
	public static int parseParameterNumber(String name) {
		return Integer.parseInt(name.substring("STEPparameter".length()));
	}
}
