package step.linearization;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import soot.Body;
import soot.FrameAxiomStmt;
import soot.Unit;
import soot.ValueBox;
import step.SootSetup;

public class SSATransformerTest {

	// x is defined between the two conditions that lead to the else part, and more often in the
	// then part: no version the else part defines or joins is also one of the then part.
	@Test
	public void everyVersionIsDefinedOnce() {
		Body body = SootSetup.body("subjects.Shapes", "versions");
		new SSATransformer(body).transform(body);
		Set<String> defined = new HashSet<String>(), joined = new HashSet<String>();
		for (Unit u : body.getUnits())
			if (u instanceof FrameAxiomStmt)
				joined.add(((FrameAxiomStmt) u).getLeftOp().toString());
			else
				for (ValueBox vb : u.getDefBoxes())
					assertTrue(body.toString(), defined.add(vb.getValue().toString()));
		defined.retainAll(joined);
		assertTrue(defined.toString(), defined.isEmpty());
	}

	// The throw is the first tail; the units that reach only the return are renamed too.
	@Test
	public void unitsAfterAThrowAreRenamed() {
		Body body = SootSetup.body("subjects.Shapes", "bounded");
		List<Unit> units = new ArrayList<Unit>(body.getUnits());
		new SSATransformer(body).transform(body);
		for (Unit u : units)
			assertTrue(u.toString(), u.hasTag("VariableSuffixTag"));
	}
}
