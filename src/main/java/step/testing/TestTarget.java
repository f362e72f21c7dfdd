/*
 * Prints "run" followed by its integer argument, and nothing else.
 */
package step.testing;

class TestTarget {
	public void run( int n ){
	   System.out.printf("run %s%n",n);	
	}
}
