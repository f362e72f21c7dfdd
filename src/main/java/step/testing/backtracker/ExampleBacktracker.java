/*
 * Small demos of the Backtracker singleton: main runs the chosen sample, calls backtrack, and
 * repeats while hasMore reports further choices. Each sample asks bt.choose for values and prints
 * the path it took, so each pass of the loop prints one explored path. The Tree class supplies a
 * fixed tree for the tree-walking samples.
 */
package step.testing.backtracker;

import java.util.ArrayList;
import java.util.List;

public class ExampleBacktracker
{
  static Backtracker bt = Backtracker.getSingleton();

  enum SAMPLE {
	ONE, TWO, THREE, FOUR, FIVE
  }

  /**
   * Only this constant decides which sample main runs.
   */
  final static SAMPLE sample = SAMPLE.FIVE;
  public static void main(String[] args)
  {
	  do {
		  run(sample);
		  bt.backtrack();

	  } while (bt.hasMore());
  }

  private static void run(SAMPLE s) {
	  switch (s) {
	case ONE:
		sample1();
		break;

	case TWO:
		sample2();
		break;

	case THREE:
		sample3();
		break;

	case FOUR:
		sample4();
		break;

	case FIVE:
		sample5(0,0,0);
		break;

	default:
		break;
	}
  }

public static void sample1() {
	
	  System.out.println(bt.choose(3, 5));
}
  
public static void sample2() {
	if(bt.choose())
		System.out.println("PATH 1");
	else if (bt.choose())
		System.out.println("PATH 2");
	else 
		System.out.println("PATH 3");
}
public static Tree getOneTree () {
	return	new Tree(10,
			new Tree(5, new Tree(0, null, null), 
					new Tree(7, null, new Tree(9, null, null))),
					new Tree(15, null, new Tree(20, new Tree(17, null, null), null)));
}
public static void sample3() {
	System.out.println(getOneTree());
}

/**
 * Descends from the root, taking the left child when bt.choose() is true and the right otherwise,
 * and stops at the first missing child. For example, choosing left at 10 and then left at 5
 * reaches 0, and both of 0's children are null, so it prints "PATH: 10-5-0-".
 */
public static void sample4() {
	Tree t = getOneTree();
	StringBuffer sb = new StringBuffer();
	sb.append("PATH: ");
	while(t != null) {
		sb.append(t.value).append("-");
		if(bt.choose())
			t = t.left;
		else
			t = t.right;
		
	}
	System.out.println(sb);
}

/**
 * Builds pc as readable condition strings for two chained decisions: a three-way choice picks
 * which x_ values flow into x_9..x_11, then a two-way choice adds a test on x_11.
 */
public static void sample5(int x_0, int x_1, int x_2) {
	List<String> pc = new ArrayList<String>();

	int x_3 = -1;
	int x_4 = -1;
	int x_5 = -1;

	int x_6 = -1;
	int x_7 = -1;
	int x_8 = -1;

	int x_9 = -1;
	int x_10 = -1;
	int x_11 = -1;
	
	int choice = bt.choose(1,3);
	if(choice == 1) {
		pc.add("x_0 > x_1 && x_2 > x_1");
		x_3 = 1;
		x_4 = x_0;
		x_5 = 2;
	}
	else if (choice == 2) {
		pc.add("!(x_0 > x_1) && (x_2 > x_1)");
		x_6 = 2;
		x_7 = x_2;
		x_8 = 1;
	}
	else
		pc.add("!(x_0 > x_1) && !(x_2 > x_1)");
	
	switch (choice) {
	case 1:{
		x_9 = x_3;
		x_10 = x_4;
		x_11 = x_5;
	}
		break;
	case 2: {
		x_9 = x_6;
		x_10 = x_7;
		x_11 = x_8;
	}
		break;
	case 3: {
		x_9 = x_0;
		x_10 = x_1;
		x_11 = x_2;
		break;
	}
	// bt.choose(1,3) returning anything outside 1..3 ends here.
	default:
		throw new RuntimeException();
	}
	
	choice = bt.choose(1,2);
	if(choice == 1) {
		pc.add("x_11 > 10");
	}
	else {
		pc.add("x_11 <= 10");
	}
	
	System.out.println("PATH: " + pc);
}

  static class Tree {
	  int value;
	  Tree left;
	  Tree right;
	public Tree(int value, Tree left, Tree right) {
		this.value = value;
		this.left = left;
		this.right = right;
	}
	
	@Override
	public String toString() {
		return toString(new StringBuffer());
	}
	/**
	 * Appends in preorder as value(left)(right) into one shared buffer, and writes empty
	 * parentheses for a missing child, so a leaf 0 gives "0()()". The recursive calls' return
	 * values are dropped; only the outermost call's string is used.
	 */
	private String toString(StringBuffer sb) {
		sb.append(value).append("(");
		if(left != null)
			left.toString(sb);
		sb.append(")");
		sb.append("(");
		if(right != null)
			right.toString(sb);
		sb.append(")");

		return sb.toString();
	}
	  
  }
}
