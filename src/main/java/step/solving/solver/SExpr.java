package step.solving.solver;

import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * S-expression of the SMT-LIB text format: an atom or a parenthesised list. Equality is
 * structural. Atoms print verbatim and lists print their elements separated by single spaces, for
 * example ((x (- 3))).
 */
public abstract class SExpr {

	/**
	 * Parses the first S-expression of the text.
	 */
	public static SExpr readFrom(String text) {
		try {
			return readFrom(new StringReader(text));
		} catch (IOException e) {
			throw new IllegalArgumentException("Malformed S-expression: " + text, e);
		}
	}

	/**
	 * Reads exactly one S-expression, one character at a time, and returns as soon as it is
	 * complete, so a solver pipe is never read past the reply. A list ends at its closing
	 * parenthesis; a top-level atom ends at, and consumes, the whitespace after it.
	 */
	public static SExpr readFrom(Reader in) throws IOException {
		return new Parser(in).read();
	}

	/**
	 * Holds the one character that ended an atom inside a list, so that the list reads it next.
	 */
	private static class Parser {
		private final Reader in;
		private int pending = -1;

		Parser(Reader in) {
			this.in = in;
		}

		private int next() throws IOException {
			if (pending != -1) {
				int c = pending;
				pending = -1;
				return c;
			}
			int c = in.read();
			if (c == -1)
				throw new EOFException("End of input inside an S-expression");
			return c;
		}

		private int nextNonSpace() throws IOException {
			int c = next();
			while (Character.isWhitespace(c))
				c = next();
			return c;
		}

		SExpr read() throws IOException {
			return read(nextNonSpace());
		}

		private SExpr read(int c) throws IOException {
			if (c == ')')
				throw new IOException("Unexpected ) in S-expression");
			if (c != '(')
				return readAtom(c);
			List<SExpr> elements = new ArrayList<>();
			for (c = nextNonSpace(); c != ')'; c = nextNonSpace())
				elements.add(read(c));
			return new SList(elements);
		}

		/**
		 * A "string" (with "" for a quote) or a |quoted symbol| stays inside one atom, whatever
		 * characters it holds. -1 marks the end of the input after an atom.
		 */
		private SExpr readAtom(int c) throws IOException {
			StringBuilder text = new StringBuilder();
			while (true) {
				if (c == '"' || c == '|') {
					int quote = c;
					do {
						text.append((char) c);
						c = next();
					} while (c != quote);
					text.append((char) c);
					c = in.read();
					// Inside a string, a doubled quote is an escaped quote and the string goes on.
					if (quote == '"' && c == '"')
						continue;
				} else {
					text.append((char) c);
					c = in.read();
				}
				if (c == -1 || Character.isWhitespace(c))
					break;
				if (c == '(' || c == ')') {
					pending = c;
					break;
				}
			}
			return new SLiteral(text.toString());
		}
	}

	/**
	 * An atom: symbol, keyword, numeral, string, or any other token, kept as written.
	 */
	public static final class SLiteral extends SExpr {
		private final String text;

		public SLiteral(String text) {
			this.text = text;
		}

		@Override
		public int hashCode() {
			return this.text.hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (!(obj instanceof SLiteral))
				return false;
			return this.text.equals(((SLiteral) obj).text);
		}

		@Override
		public String toString() {
			return this.text;
		}
	}

	/**
	 * A parenthesised list of S-expressions.
	 */
	public static final class SList extends SExpr {
		private final List<SExpr> elements;

		public SList(SExpr... elements) {
			this(Arrays.asList(elements));
		}

		public SList(List<? extends SExpr> elements) {
			this.elements = Collections.unmodifiableList(new ArrayList<SExpr>(elements));
		}

		public SExpr get(int index) {
			return this.elements.get(index);
		}

		public int size() {
			return this.elements.size();
		}

		@Override
		public int hashCode() {
			return this.elements.hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (!(obj instanceof SList))
				return false;
			return this.elements.equals(((SList) obj).elements);
		}

		@Override
		public String toString() {
			StringBuilder result = new StringBuilder("(");
			for (int i = 0; i < this.elements.size(); i++) {
				if (i > 0)
					result.append(" ");
				result.append(this.elements.get(i));
			}
			result.append(")");
			return result.toString();
		}
	}
}
