/*
 * Drives an external SMT-LIB solver process over its standard input and output, turning SMTExpr
 * trees and Soot types into S-expressions and reading back status words and model values. Every
 * command goes through run, which writes one line, flushes and parses one reply; expectSuccess
 * then demands the word success, which the print-success option sent by setupSolverOptions makes
 * the solver print. The process, writer and reader are static, so all instances talk to the most
 * recently started solver. pushState and popState mirror solver scopes with a stack of
 * declared-name caches. resetContext restarts the process and replays the recorded prefix
 * declarations, definitions and assertions in that order.
 */
package step.solving.solver.callByPipeline;

import com.microsoft.z3.BoolExpr;
import com.microsoft.z3.Expr;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import soot.ArrayType;
import soot.BooleanType;
import soot.ByteType;
import soot.CharType;
import soot.DoubleType;
import soot.FakeType;
import soot.FloatType;
import soot.IntType;
import soot.LongType;
import soot.NullType;
import soot.PrimType;
import soot.RefLikeType;
import soot.RefType;
import soot.ShortType;
import soot.Type;

import step.STEPConfig;
import step.decisionGraph.MethodContext;
import step.decisionGraph.ast.SMTBuiltinCall;
import step.decisionGraph.ast.SMTDefun;
import step.decisionGraph.ast.SMTDefunCall;
import step.decisionGraph.ast.SMTExpr;
import step.decisionGraph.ast.SMTExprSwitch;
import step.decisionGraph.ast.SMTForall;
import step.decisionGraph.ast.SMTLiteral;
import step.decisionGraph.ast.SMTNumeral;
import step.decisionGraph.ast.SMTPhi;
import step.exploring.dfs.SymEval;
import step.linearization.DivideByNoZeroTransformer;
import step.linearization.InstanceFieldType;
import step.linearization.NaturalType;
import step.linearization.ValueTableType;
import step.solving.solver.SExpr;
import step.solving.solver.SExpr.SList;
import step.solving.solver.SExpr.SLiteral;
import step.solving.solver.SMTSolver;
import step.solving.solver.STEPTypeSwitch;
import step.timer.Timer;
import step.timer.TimerState;

public class SMTLibSolver implements SMTSolver {
	/**
	 * Number of open push levels: pushState adds one and popState subtracts one after the solver
	 * acknowledges, and resetContext leaves it as it is.
	 */
	private long stackSize;
	/**
	 * Static, so the constructor and resetContext overwrite the process shared by every instance,
	 * and finalizeHook and killPrevProcess act on whichever process is current.
	 */
	private static Process z3Process;
	private static Writer z3Command;
	private static BufferedReader z3Reply;
	/**
	 * Chooses the sort getSMTType gives integer-like and boolean types; objectIDsAsBitvectors does
	 * the same for object ids and also decides how getFieldValue encodes the object index.
	 */
	private final boolean integersAsBitvectors;
	private final boolean objectIDsAsBitvectors;

	/**
	 * When true, pushState and popState keep debugStack in step with the solver's scopes.
	 */
	private boolean debug = STEPConfig.isDebug();

	/**
	 * Recorded by the addSMTPrefix methods; resetContext replays declarations first, then
	 * definitions, then assertions, so later commands can refer to names the earlier ones
	 * introduced.
	 */
	private final ArrayList<SMTExpr> smtPrefixAssert = new ArrayList<SMTExpr>();
	private final ArrayList<SMTLiteral> smtPrefixDeclare = new ArrayList<SMTLiteral>();
	private final ArrayList<SMTDefun> smtPrefixDefine = new ArrayList<SMTDefun>();

    /**
     * Copied once when this class is initialized; checkSat uses it to pick a tactic that handles
     * real arithmetic.
     */
    public static final boolean containsReal = DivideByNoZeroTransformer.hasReal;

	public SMTLibSolver() {
		integersAsBitvectors = STEPConfig.isIntegersAsBitvectors();
		objectIDsAsBitvectors =	STEPConfig.isObjectIDsAsBitvectors();

		// The base list lets dump print a frame even before any push, and stays below every pushed
		// frame.
		debugStack = new ArrayDeque<>();
		debugStack.push(new ArrayList<String>());

		ProcessBuilder builder = new ProcessBuilder(STEPConfig.getSolverCommand());

		try {
			z3Process = builder.start();
		} catch (IOException ex) {
			throw new RuntimeException("Could not start solver process: " + ex.getMessage(), ex);
		}

		z3Command = new OutputStreamWriter(z3Process.getOutputStream());
		z3Reply = new BufferedReader(new InputStreamReader(z3Process.getInputStream()));

		if (STEPConfig.isDebug()) {
			debug = true;
		}

		// Solver options are sent here only for these three approaches; for any other approach the
		// constructor sends no commands.
		if(STEPConfig.getApproach().equals(STEPConfig.STEPApproach.Baseline) || STEPConfig.getApproach().equals(STEPConfig.STEPApproach.Caching) ||
				STEPConfig.getApproach().equals(STEPConfig.STEPApproach.CachingOpt))
			setupSolverOptions();
	}

	/**
	 * Closes the reader, then the writer, then destroys the process; if a close throws, the
	 * exception is printed and the remaining steps are skipped.
	 */
	public static void finalizeHook() {

		System.out.println("sending z3 to the afterlife...");
		try {
			z3Reply.close();
			z3Command.close();
			z3Process.destroy();
		}catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the command as one line and flushes before reading, since the read blocks until the
	 * solver has received and answered it. In debug mode the command is echoed and appended to the
	 * dump file. The time spent is charged to the Solver_Parser timer state.
	 */
	private SExpr run(SExpr expr) {
        SExpr reply = null;
		if (STEPConfig.isDebug()) {
			System.out.println(expr.toString() + "\n");
			SMTLibSolver.dumpCmdsTo(null, expr.toString()+"\n");
		}
		try {
			Timer.setTimer(TimerState.Solver_Parser);

	        z3Command.write(expr.toString() + "\n");

	        z3Command.flush();
			if (STEPConfig.getSolver().equals(STEPConfig.STEPSolver.CVC)) {
				// CVC replies are read line by line until a status keyword shows up
				String line = z3Reply.readLine();
				// The line read just above is dropped, and scanning starts here. Since "unsat"
				// also contains "sat", the checks below test success, then unsat, and fall back to
				// sat; a line "unsat" thus yields unsat. A line holding only "unknown" matches
				// none of the three words, so the loop keeps reading.
				line = z3Reply.readLine();
				while(!(line.contains("success") || line.contains("sat") || line.contains("unsat"))) {
					line = z3Reply.readLine();
				}
				if(line.contains("success")) {
					reply = SExpr.readFrom("success");
				}else
				if(line.contains("unsat")) {
					reply = SExpr.readFrom("unsat");
				}else
					reply = SExpr.readFrom("sat");
			} else {
				// For every solver other than CVC, the reply is parsed straight from the stream.
				reply = SExpr.readFrom(z3Reply);
			}

			Timer.resetIfNeeded();
			return reply;
		} catch (IOException ex) {
			throw new RuntimeException("Lost connection to smt solver:", ex);
		}
	}

	/**
	 * The text is parsed before it is sent, so it must be a single well-formed S-expression.
	 */
	private SExpr run(String command) {
		return run(SExpr.readFrom(command));
	}

	private void expectSuccess(SExpr reply) {
		if (!checkSuccess(reply)) {
			throw new RuntimeException("Solver did not reply success when expected, but " + reply);
		}
	}

	/**
	 * Compares the reply structurally with the atom success; any other reply, an error list
	 * included, counts as failure.
	 */
	private boolean checkSuccess(SExpr reply) {
		if (reply.equals(SExpr.readFrom("success")))
			return true;
		else
			return false;
	}

    public void runSimpleCommand(String command) {
        SExpr reply = run(command);
        expectSuccess(reply);
    }
    
    /**
     * In every branch print-success comes first, so that it and every later command get a success
     * reply for expectSuccess. Z3 always gets QF_ALIA, while CVC, Yices and MathSAT get QF_ALIA
     * with the theory of arrays and QF_UFLIA without it. A solver matching no branch gets no
     * options.
     */
    public void setupSolverOptions() {
    	if (STEPConfig.getSolver().equals(STEPConfig.STEPSolver.Z3)) {
        	if(STEPConfig.isTheoryOfArray()) {
        		runSimpleCommand("(set-option :print-success true)");
        		runSimpleCommand("(set-option :produce-models true)");
        		runSimpleCommand("(set-logic QF_ALIA)");
        	}
        	else {
        		runSimpleCommand("(set-option :print-success true)");
                runSimpleCommand("(set-option :produce-models true)");
                runSimpleCommand("(set-logic QF_ALIA)");
        	}
    	}
    	else if (STEPConfig.getSolver().equals(STEPConfig.STEPSolver.CVC)) {
			try {
				// CVC emits one line before the options are sent, and it is read and discarded
				// here. An IOException is printed and setup goes on.
				z3Reply.readLine();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(STEPConfig.isTheoryOfArray()) {
				runSimpleCommand("(set-option :print-success true)");
				runSimpleCommand("(set-option :produce-models true)");
				runSimpleCommand("(set-logic QF_ALIA)");
			}
			else {
				runSimpleCommand("(set-option :print-success true)");
				runSimpleCommand("(set-option :produce-models true)");
				runSimpleCommand("(set-logic QF_UFLIA)");
			}
    	}
    	else if (STEPConfig.getSolver().equals(STEPConfig.STEPSolver.Yices)) {
        	if(STEPConfig.isTheoryOfArray()) {
        		runSimpleCommand("(set-option :print-success true)");
        		runSimpleCommand("(set-option :produce-models true)");
        		runSimpleCommand("(set-logic QF_ALIA)");
        	}
				else {
					runSimpleCommand("(set-option :print-success true)");
					runSimpleCommand("(set-option :produce-models true)");
					runSimpleCommand("(set-logic QF_UFLIA)");
				}
    	}
    	else if(STEPConfig.getSolver().equals(STEPConfig.STEPSolver.MathSAT)){
			if(STEPConfig.isTheoryOfArray()) {
				runSimpleCommand("(set-option :print-success true)");
				runSimpleCommand("(set-option :produce-models true)");
				runSimpleCommand("(set-logic QF_ALIA)");
			}
			else {
				runSimpleCommand("(set-option :print-success true)");
				runSimpleCommand("(set-option :produce-models true)");
				runSimpleCommand("(set-logic QF_UFLIA)");
			}
    	}
    }

	@Override
	public void assertExpr(SMTExpr expr) {
		expectSuccess(run(new SExpr.SList(new SExpr.SLiteral("assert"), convertToSExpr(expr))));
	}

	@Override
	public void declare(SMTLiteral lit) {
		SExpr arguments;
		SExpr returnType;

		if (lit.getType() instanceof ValueTableType) {
			ValueTableType vtt = (ValueTableType) lit.getType();
			// Built first and replaced below when the theory of arrays is on, so the array
			// branches end with an empty argument list.
			arguments = new SExpr.SList(getSMTType(vtt.getArray()), getSMTType(IntType.v()));
			if(STEPConfig.isTheoryOfArray()) {
				arguments = new SExpr.SList();
				returnType = getSMTType(lit.getType());
			}else {
				returnType = getSMTType(vtt.getBaseType());
			}

		} else if (lit.getType() instanceof InstanceFieldType) {
			InstanceFieldType ift = (InstanceFieldType) lit.getType();
			arguments = new SExpr.SList(getSMTType(ift.getContainerType()));
			if(STEPConfig.isTheoryOfArray()) {
				arguments = new SExpr.SList();
				returnType = getSMTType(lit.getType());
			}else {
				returnType = getSMTType(ift.getFieldType());
			}

		} else {
			arguments = new SExpr.SList();
			returnType = getSMTType(lit.getType());
		}

		expectSuccess(run(new SExpr.SList(new SExpr.SLiteral("declare-fun"), convertToSExpr(lit), arguments, returnType)));
	}

	@Override
	public void define(SMTDefun defun) {
		if(defun == null)
			return;
		if(!STEPConfig.isQuantifyDefineFun()) {
			StringBuilder b = new StringBuilder();
			b.append("(define-fun " + convertToSExpr(defun.getName()) + " (");
			for (SMTLiteral arg : defun.getArgs()) {
				b.append("(");
				b.append(convertToSExpr(arg));
				b.append(" ");
				b.append(getSMTType(arg.getType()));
				b.append(") ");
			}
			b.append(") ");
			b.append(getSMTType(defun.getReturnType()) + " ");
			b.append(convertToSExpr(defun.getDefinition()));
			b.append(")");
			expectSuccess(run(b.toString()));
		}else {
			// declare the function and assert its definition instead of using define-fun
			declare(defun);
			assertExpr(defun.getAssertion());
		}
		if(STEPConfig.isExterEval() ||STEPConfig.isDebugEval())
					SymEval.update(defun);
	}

	/**
	 * Only declare(SMTDefun) adds names here; literals declared through declare(SMTLiteral) are
	 * not tracked. resetContext clears it before replaying.
	 */
	HashSet<String> cache = new HashSet<>();
	// The names declared before each open push; a pop takes back the set of its push.
	private final Deque<HashSet<String>> cacheStack = new ArrayDeque<>();
	/**
	 * Without the theory of arrays, each argument sort is listed in order in its own parentheses,
	 * before the return sort. With arrays, the function becomes a constant of its return sort and
	 * its arguments are dropped.
	 */
	public void declare(SMTDefun defun) {
		// Declarations are deduplicated by name while the solver holds them: pop and resetContext
		// forget the names that the solver forgets. A second declare-fun of the same name would
		// get an error reply, and expectSuccess would throw.
		if(!cache.add(defun.getName().getName()))
			return;
		StringBuilder b = new StringBuilder();
		if(!STEPConfig.isTheoryOfArray()) {
			b.append("(declare-fun " + convertToSExpr(defun.getName()) + " ( ");
			for(SMTLiteral arg : defun.getArgs()) {
				b.append("(");
				b.append(getSMTType(arg.getType()));
				b.append(") ");
			}
			b.append(")");
			b.append(getSMTType(defun.getReturnType())+")");
		}else {
			b.append("(declare-fun " + convertToSExpr(defun.getName()) + " () ");
			b.append(getSMTType(defun.getReturnType())+")");
		}
		expectSuccess(run(b.toString()));
		if(STEPConfig.isExterEval() ||STEPConfig.isDebugEval())
			SymEval.update(defun);
	}

	int level = 0;
	@Override
	public void pushState() {
		if(debug) {
			debugStack.push(new ArrayList<String>());
		}
		runSimpleCommand("(push 1)");
		cacheStack.push(new HashSet<>(cache));
		stackSize+=1;
	}

	@Override
	public void popState() {
		if(debug) {
			debugStack.pop();
		}
		runSimpleCommand("(pop 1)");
		// Restores the names known before the matching push, dropping those declared inside the
		// popped scope. A pop without a matching push makes ArrayDeque.pop throw
		// NoSuchElementException.
		cache = cacheStack.pop();
		stackSize-=1;
	}

    //for debug
	private Deque<List<String>> debugStack;
	/**
	 * ArrayDeque iterates from the most recent push, so the innermost scope prints first and the
	 * constructor's base list prints last.
	 */
	public void dump() {
		if(debug) {
			System.out.println("----------------STACK CONTEXT--------------");
			for(List<String> list : debugStack)
				System.out.println(list);
			System.out.println("-------------------------------------------");
		}
	}

	@Override
	public boolean checkSat() {
		Timer.setTimer(TimerState.Solver_Solving);

		SExpr reply;

		if (containsReal) {
            reply = run("(check-sat-using (then simplify bit-blast qfnra))");
        } else {
            reply = run("(check-sat)");
        }

		Timer.resetIfNeeded();

		if (reply.equals(SExpr.readFrom("sat")))
			return true;
		else if (reply.equals(SExpr.readFrom("unsat")))
			return false;
		else if (reply.equals(SExpr.readFrom("unknown")))
			return false;
		else
			throw new RuntimeException("Unexpected reply from (check-sat): " + reply);
	}

	@Override
	public boolean checkSat(List<SMTExpr> assumptions) {
		List<SExpr> queryBuilder = new LinkedList<SExpr>();
		queryBuilder.add(new SLiteral("check-sat"));
		for (SMTExpr assumption : assumptions) {
			queryBuilder.add(convertToSExpr(assumption));
		}
		SExpr query = new SList(queryBuilder);
		SExpr reply = run(query);

		if (reply.equals(SExpr.readFrom("sat")))
			return true;
		else if (reply.equals(SExpr.readFrom("unsat")))
			return false;
		else
			throw new RuntimeException("Unexpected reply from (check-sat): " + reply);
	}

    @Override
    public Number getValue(String name) {
        SExpr query = SExpr.readFrom(String.format("(get-value (%s))", name));
        SExpr reply = run(query);

        return bindingsToValue(reply);
    }

	@Override
	public boolean getValue(SMTExpr expr) {

        SExpr query = SExpr.readFrom(String.format("(get-value (%s))", convertToSExpr(expr).toString()));
        SExpr reply = run(query);

        if(reply.toString().contains("error")) {
        	throw new RuntimeException(reply.toString());
        }else {
        	 if (reply.toString().contains("true")) {
        		 return true;
        	 }else {
        			 if(reply.toString().contains("false")) {
        				 return false;
        			 } else {
        				 throw new RuntimeException(reply.toString());
					 }
			 }
		}
	}

	@Override
	public int getFieldValue(String fieldName, int objectIndex) {
		SMTNumeral objectIndexNumeral;
		if (objectIDsAsBitvectors) {
			objectIndexNumeral = SMTNumeral.get(objectIndex, STEPConfig.getClassBW(), NaturalType.v());
		} else {
			objectIndexNumeral = SMTNumeral.get(objectIndex, 0, NaturalType.v());
		}

		SExpr query = SExpr.readFrom(String.format("(get-value ((%s %s)))", fieldName, convertToSExpr(objectIndexNumeral)));
		SExpr reply = run(query);

		return bindingsToValue(reply).intValue();
	}

	/**
	 * Hex (#x) and binary (#b) literals are parsed as long and then narrowed to int, so #xffffffff
	 * yields -1. Decimal text containing a dot becomes a Double; otherwise Integer.parseInt throws
	 * for values beyond int range. An empty string makes charAt throw.
	 */
	private Number parseSMTInt(final String str) {
		if (str.charAt(0) == '#') {
			if (str.charAt(1) == 'x') {
				return (int) Long.parseLong(str.substring(2), 16);
			} else if (str.charAt(1) == 'b') {
				return (int) Long.parseLong(str.substring(2), 2);
			} else {
				throw new RuntimeException("Unknown bitvector format " + str);
			}
		} else {
			if (str.contains(".")) {
				return Double.parseDouble(str);
			} else {
				return Integer.parseInt(str);
			}
		}
	}

	/**
	 * Expects a list of (term value) pairs and reads the first pair's value. A reply list starting
	 * with the atom error returns 0. An atomic value goes to parseSMTInt. A compound value is
	 * handled as a negation or a rational. A printed rational (/ 1.0 4.0) splits on spaces into
	 * "(/", "1.0", "4.0)"; the last part is cut by two characters to "4.", giving 0.25, or -0.25
	 * under a negation. More than three parts throws.
	 */
	private Number bindingsToValue(SExpr reply) {
		if (!(reply instanceof SExpr.SList)) {
			throw new RuntimeException("Unexpected reply format (Result not a list): " + reply);
		}
		SExpr.SList replyList = (SExpr.SList) reply;
		if(replyList.get(0).equals(SExpr.readFrom("error"))){
			return 0;
		}
			
		if (!(replyList.get(0) instanceof SExpr.SList)) {
			throw new RuntimeException("Unexpected reply format (Binding not a pair): " + reply);
		}
		SExpr.SList binding = (SExpr.SList) replyList.get(0);
		SExpr replyValue = binding.get(1);
		if(replyValue instanceof SList) {
			replyList = (SList) replyValue;
			// a compound value such as a negation "(- x)", where x may be a rational "(/ a b)"
			if(replyList.get(0).toString().equals("-")) {
				String v = replyList.get(1).toString();
				if(v.contains("."))
					if(v.startsWith("(/")) {
						String [] array = v.split(" ");
						if(array.length > 3) throw new RuntimeException();
						int l = array[2].length();
						return -(Double.parseDouble(array[1])/Double.parseDouble(array[2].substring(0, l-2)));
					}
					else
						return -Double.parseDouble(replyList.get(1).toString()); 
				else
					return -Integer.parseInt(replyList.get(1).toString());
			}else {
				// a rational "(/ a b)" is read whole, like the one under a negation
				String v = replyValue.toString();
				if(v.contains("."))
					if(v.startsWith("(/")) {
						String [] array = v.split(" ");
						if(array.length > 3) throw new RuntimeException();
						int l = array[2].length();
						return (Double.parseDouble(array[1])/Double.parseDouble(array[2].substring(0, l-2)));
					}
					else return  Double.parseDouble(replyList.get(1).toString());
				else
					return Integer.parseInt(replyList.get(1).toString());
			}
			
		}else
			return parseSMTInt(replyValue.toString());
   }

	private SExpr convertToSExpr(SMTExpr expr) {
		// Converts by visiting the expression, recursing into children through convertToSExpr;
		// sw.getResult() returns whatever the matching case set.
		SMTExprSwitch<SExpr> sw = new SMTExprSwitch<SExpr>() {
			@Override
			public void caseSMTBuiltinCall(SMTBuiltinCall call) {
				List<SExpr> args = new LinkedList<>();
				args.add(convertToSExpr(call.getCallable()));
				for (SMTExpr child : call.getChildren()) {
					args.add(convertToSExpr(child));
				}

				setResult(new SExpr.SList(args));
			}

			@Override
			public void caseSMTDefunCall(SMTDefunCall call) {
				List<SExpr> args = new LinkedList<>();
				for (SMTExpr child : call.getChildren()) {
					args.add(convertToSExpr(child));
				}

				setResult(new SExpr.SList(args));
			}

			@Override
			public void caseSMTForall(SMTForall forall) {
				List<SExpr> arglist = new LinkedList<>();
				for (SMTLiteral arg : forall.getArgs()) {
					arglist.add(new SList(new SLiteral(arg.getName()), getSMTType(arg.getType())));
				}

				// Only the first child becomes the body, giving (forall ((x S) ...) body) with
				// sorts from getSMTType.
				setResult(new SList(new SLiteral("forall"),new SList(arglist), convertToSExpr(forall.getChildren().get(0))));
			}
			private boolean needsQuote(String name) {
				if(name.contains("[") || name.contains("]"))
					return true;
				else return false;
			}

			@Override
			public void caseSMTLiteral(SMTLiteral literal) {
				String name = literal.getName();
		     	// Names containing brackets are emitted as quoted symbols, with any bar inside
		     	// escaped by a backslash; all other names pass through unchanged.
		     	if(needsQuote(name)) {
					String newName = name.replaceAll("\\|", "\\\\|");
		     		setResult(new SLiteral("|" + newName + "|"));
				}else
		     		setResult(new SLiteral(name));
			}

			@Override
			public void caseSMTNumeral(SMTNumeral numeral) {
				Number value = numeral.getValue();
				int bitwidth = numeral.getBitwidth();

				// A negative bitvector is written as the negation of its magnitude: -5 at width 32
				// becomes (bvneg (_ bv5 32)).
				if (numeral.isBitvector()) {
					String input = "(_ bv%d %d)";
					if(value.longValue() < 0) {
						setResult(SExpr.readFrom("(bvneg "+String.format(input, -value.longValue(), bitwidth)+")"));
					}else
						setResult(SExpr.readFrom(String.format(input, value.longValue(), bitwidth)));
				} else {
					if (value instanceof Double) {
						// BigDecimal.valueOf with toPlainString avoids exponent notation: 1e-7
						// prints as 0.00000010, and -2.5 becomes (- 2.5).
						BigDecimal num = BigDecimal.valueOf((double) value);
						if(num.compareTo(BigDecimal.valueOf(0)) == -1)
							setResult(SExpr.readFrom(String.format("(- %s)", num.negate().toPlainString())));
						else
							setResult(new SLiteral(num.toPlainString()));
					} else if (value instanceof Float) {
						float num = (float) value;
						if(num < 0)
							setResult(SExpr.readFrom(String.format("(- %s)", -num)));
						else
							setResult(new SLiteral(Float.toString(num)));
					} else {
						// intValue narrows any non-floating value first, so a Long outside int
						// range is printed as its truncated int.
						long num = value.intValue();
						if(num < 0)
							setResult(SExpr.readFrom(String.format("(- %s)", -num)));
						else
							setResult(new SLiteral(Long.toString(num)));
					}
				}
			}

			@Override
			public void caseSMTPhi(SMTPhi phi) {
				// we don't expect an SMTPhi in the expressions passed into the solver:
				// they should be flattened to intermediate variables and a phi that assigns to it.
				throw new RuntimeException("An expression containing SMTPhi cannot be passed to the solver.");
			}
		};
		expr.apply(sw);
		return sw.getResult();
	}

	/**
	 * Maps a type to its SMT-LIB sort.
	 */
	private SExpr getSMTType(Type t) {
		// A fresh switch is made per call, so changes to the configured bit widths are seen on the
		// next conversion. The assert is only checked when assertions are enabled.
		SMTTypeSwitch mySwitch =new SMTTypeSwitch(integersAsBitvectors, objectIDsAsBitvectors);
		t.apply(mySwitch);
		assert(mySwitch.result != null);
		return mySwitch.result;
	}

	/**
	 * Booleans and all integral types share intType, and references, arrays, null and NaturalType
	 * share objectIDType. Float and double map to Real. InstanceFieldType is always (Array Int
	 * Int), whatever the bitvector settings. A FakeType whose real type is neither primitive nor
	 * reference-like leaves result null.
	 */
	private class SMTTypeSwitch extends STEPTypeSwitch {
		SExpr result = null;
		/**
		 * Read when the switch is built; bitWidth only matters when integers are bitvectors. A
		 * width of 32 gives the sort (_ BitVec 32).
		 */
		private int bitWidth = STEPConfig.getIntegerBW();
		private int objWidth = STEPConfig.getClassBW();

	  private final SExpr intType;
		private final SExpr objectIDType;
        private final SExpr realType;

	  public SMTTypeSwitch(boolean integersAsBitvectors, boolean objectIDsAsBitvectors) {
      if (integersAsBitvectors) {
        String inputToRead = "(_ BitVec " + (bitWidth) + ")";
        intType = SExpr.readFrom(inputToRead);
      } else {
        intType = SExpr.readFrom("Int");
      }

      if (objectIDsAsBitvectors) {
        String inputToRead = "(_ BitVec " + (objWidth) + ")";
        objectIDType =  SExpr.readFrom(inputToRead);
      } else {
        objectIDType = SExpr.readFrom("Int");
      }

      realType = SExpr.readFrom("Real");
	  }

		@Override
		public void defaultCase(Type o) {
			throw new RuntimeException("Cannot convert to SMTType: " + o);
		}

		@Override
		public void caseBooleanType(BooleanType t) {
			result= intType;
		}

		@Override
		public void caseByteType(ByteType t) {
			result=intType;
		}

		@Override
		public void caseCharType(CharType t) {
			result=intType;
		}

		@Override
		public void caseIntType(IntType t) {
			result= intType;
		}

		@Override
		public void caseLongType(LongType t) {
			result=intType;
		}

		@Override
		public void caseNaturalType(NaturalType t) {
			result=objectIDType;
		}

		@Override
		public void caseRefType(RefType t) {
			result=objectIDType;
		}

		@Override
		public void caseArrayType(ArrayType t) {
			result=objectIDType;
		}

		@Override
		public void caseShortType(ShortType t) {
			result=intType;
		}

		@Override
		public void caseNullType(NullType t) {
			result=objectIDType;
		}

		@Override
		public void caseFloatType(FloatType t) {
			result= realType ;
		}
		@Override
		public void caseDoubleType(DoubleType t) {
			result= realType;
		}

		@Override
		public void caseFakeType(FakeType type) {
			if (type.getRealType() instanceof PrimType) {
				result = intType;
			} else if (type.getRealType() instanceof RefLikeType) {
				result = objectIDType;
			}
		}

		@Override
		public void caseInstanceFieldType(InstanceFieldType type) {
			result = SExpr.readFrom("(Array Int Int)");
		}
	};
	
	public MethodContext methodContext = null;
	@Override
	public void setMethodContext(MethodContext methodContext) {this.methodContext = methodContext;}
	public MethodContext getContext() { return methodContext; }

	/**
	 * The filename argument is overwritten, so every command is appended to
	 * <benSuffix>.<className>.smt2. The file is opened and closed per call, and write errors are
	 * silently ignored.
	 */
	public static void dumpCmdsTo(String filename , String cmd) {
		try {
			filename = STEPConfig.getBenSuffix()+ "." + STEPConfig.getClassName()+".smt2";
			FileWriter file = new FileWriter(filename, true);
			file.write(cmd);
			file.flush();
			file.close();
		} catch (IOException e) {
		}
	}

	private void killPrevProcess() {
		try {
			z3Reply.close();
            z3Command.close();
            z3Process.destroy();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public long getStackSize() {
		return stackSize;
	}

	@Override
	public void addSMTPrefixAssert(SMTExpr exp) {smtPrefixAssert.add(exp);}

	@Override
	public void addSMTPrefixDeclare(SMTLiteral literal) {smtPrefixDeclare.add(literal);}

	@Override
	public void addSMTPrefixDefine(SMTDefun defun) {smtPrefixDefine.add(defun);}

	@Override
	public void resetContext() {
		killPrevProcess();
		ProcessBuilder builder = new ProcessBuilder(STEPConfig.getSolverCommand());

		try {
			z3Process = builder.start();
			// A new hook is added on every reset. Each one calls finalizeHook on whichever process
			// is current at shutdown, and falls back to destroy if that throws.
			Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						finalizeHook();
					} catch (Throwable e) {
						System.out.println("Couldn't finalize - why?");
						z3Process.destroy();
					}
				}
			}));
		} catch (IOException ex) {
			throw new RuntimeException("Could not start solver process: " + ex.getMessage(), ex);
		}

		z3Command = new OutputStreamWriter(z3Process.getOutputStream());
		z3Reply = new BufferedReader(new InputStreamReader(z3Process.getInputStream()));
		setupSolverOptions();
		cache.clear();
		// replay the recorded declarations, definitions and assertions
		for(SMTLiteral lit : smtPrefixDeclare)
			declare(lit);
		
		for(SMTDefun defun : smtPrefixDefine)
			SMTLibSolver.this.define(defun);
		for(SMTExpr assertion : smtPrefixAssert)
			assertExpr(assertion);
	}

	@Override
	public List<SMTExpr> getSMTPrefixAssert() {return smtPrefixAssert;}

	@Override
	public List<SMTLiteral> getSMTPrefixDeclare() {return smtPrefixDeclare;}

	@Override
	public List<SMTDefun> getSMTPrefixDefine() {return smtPrefixDefine;}

	@Override
	public void assertBoolExpr(BoolExpr expr) {}

	@Override
	public Expr getAST(SMTExpr expr) {return null;}

}
