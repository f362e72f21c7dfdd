/*
 * Two three-case switches: sparse keys compile to a lookup switch, consecutive keys to a table
 * switch.
 */
package subjects;

public class Switches {
	public static int lookup(int k) {
		switch (k) {
		case 1: return 10;
		case 100: return 20;
		case 1000: return 30;
		default: return 0;
		}
	}

	public static int table(int k) {
		switch (k) {
		case 2: return 10;
		case 3: return 20;
		case 4: return 30;
		default: return 0;
		}
	}
}
