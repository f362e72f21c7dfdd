package step.testing.recursive;

import soot.SootMethod;

/**
 * A node of the call chain being walked: the called method, the caller's node, and the node of
 * the call currently followed from this method.
 */
class CallNode {

	SootMethod data;
	CallNode prev;
	CallNode next;

	CallNode(SootMethod data, CallNode prev, CallNode next) {
		this.data = data;
		this.prev = prev;
		this.next = next;
	}
}
