/*
 * Stores named byte values in a tree addressed by slash paths. Each node's children form a doubly
 * linked sibling list under a nameless root. The put methods turn values into UTF-8 text and go
 * through putBytes. serialize looks up a node by path and writes it, all of its later siblings and
 * their descendants depth-first into a byte array.
 */
package com.talmetec.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

final class ConfigTree {
	private ConfigPlaceholder placeholder;
	/**
	 * Nameless, valueless top node; top-level entries are its children, and lookups start from
	 * root.child, so the root itself is never written.
	 */
	private ConfigNode root;

	final class ConfigNode {
		String name;
		byte[] value;
		ConfigNode parent;
		ConfigNode child;
		ConfigNode prev;
		ConfigNode next;
	}

	final class ConfigPlaceholder {

	}

	ConfigTree() {
		placeholder = new ConfigPlaceholder();
		root = new ConfigNode();
	}

	private static ConfigNode getLastNode(ConfigNode first) {
		ConfigNode node = first;
		while (node != null) {
			if (node.next == null)
				return node;
			node = node.next;
		}
		return null;
	}

	/**
	 * With select 0, returns the last sibling with the given name; with select n, returns the n-th
	 * match counting from 1. For siblings a, b, a: select 2 or 0 returns the third node, and
	 * select 3 returns null.
	 */
	private static ConfigNode findNode(ConfigNode first, String name, int select) {
		ConfigNode node = first;
		int index = 0;
		ConfigNode value = null;

		while (node != null) {
			if (node.name.equals(name)) {
				++index;
				if (select == 0) {		// last match
					value = node;
				}
				else if (select == index){
					return node;
				}
			}
			node = node.next;
		}

		return value;
	}

	/**
	 * Counts the siblings from the given node, then for each one writes its name, a flag byte, its
	 * value length, its value and then its subtree. Flag 0x40 marks the first sibling of a group
	 * below top level, and 0x20 marks the last sibling.
	 */
	private void writeNodes(ConfigNode root, ByteArrayOutputStream outputStream) throws IOException {
		if (root == null)
			return;

		ConfigNode current = root;
		int count = 0;

		while (current != null) {
			++count;
			current = current.next;
		}

		for (int index = 0; index < count; ++index) {
			outputStream.write(root.name.getBytes());
			outputStream.write("".getBytes());

			byte flags = 0;
			if ((index == 0) && (root.parent != this.root)) {
				flags = (byte) (flags | 0x40);
			}
			if (index == count - 1) {
				flags = (byte) (flags | 0x20);
			}
			outputStream.write(flags);

			// value length as a 7-bit varint
			int length;
			// Low seven bits go first, with 0x80 set while more bits remain: a length of 300
			// writes 0xAC (44|0x80), then 0x02.
			for (length = root.value.length; (length & 0xFFFFFF80) != 0; length >>>= 7) {
				outputStream.write((byte) (length & 0x7F | 0x80));
			}

			outputStream.write((byte) length);
			outputStream.write(root.value);
			writeNodes(root.child, outputStream);
			root = root.next;
		}
	}

	/**
	 * A null, empty or "/" path yields the first top-level node. Any other path loses its first
	 * character, is split into "name" or "name|n" parts, and returns null at the first part with
	 * no match. A non-numeric index throws NumberFormatException, which serialize does not catch.
	 */
	private ConfigNode findNodeByPath(String path) {
		if ((path == null) || (path.length() == 0)) {
			return root.child;
		}

		if (path.equals("/")) {
			return root.child;
		}

		ConfigNode matched = null;
		
		String[] names = path.substring(1).split("/");
		int size = names.length;
		ConfigNode start = root.child;
		// an index given after '|' also applies to the following parts
		int math = 1;
		for (int i = 0; i < size; i++) {		// get child path
			String[] tokens = names[i].split("\\|");
			String name = tokens[0];
			if(tokens.length > 1) {
				math = Integer.parseInt(tokens[1]);
			}
			
			matched = findNode(start, name, math);
			if(matched == null){
				break;
			}
			start = matched.child;
		}

		return matched;
	}
	
	final boolean putDouble(String path, double value) {
		return putString(path, Double.toString(value));
	}

	final boolean putLong(String path, long value) {
		return this.putString(path, Long.toString(value));
	}

	/**
	 * Rejects a null or empty path or value with false, so an empty value never reaches putBytes.
	 * An encoding failure or a bad "|n" index inside putBytes also ends as false here.
	 */
	final boolean putString(String path, String value) {
		if ((path == null) || (path.length() <= 0) || (value == null) || (value.length()<=0)) {
			return false;
		}
			
		try {
			return putBytes(path, value.getBytes("utf-8"));
		} catch (Exception e) {
			return false;
		}
		
	}

	final boolean putBoolean(String path, boolean value) {
		return putString(path, value ? "1" : "0");
	}

	/**
	 * The path must start with "/" and must not end with it. A middle part without an index
	 * follows its first match, and missing middle nodes are created with empty values. The last
	 * part always creates a new node, even when a match exists. Storing "/a/b" twice leaves two b
	 * children under a, and findNodeByPath then returns the first.
	 */
	final boolean putBytes(String path, byte[] value) {
		if ((path == null) || (path.length() == 0) || (!path.startsWith("/")) || (path.endsWith("/"))) {
			AnalyticsUtil.logMessage("Node path error: " + path);
			return false;
		}

		String[] names = path.substring(1).split("/");
		int size = names.length;
		ConfigNode start = root;

		for (int i = 1; i <= size; ++i) {
			String[] tokens = names[i - 1].split("\\|");
			String name = tokens[0];
			
			int math = 1;
			if(tokens.length == 1) {	// default
				if(i == size) {
					math = 0;			// last match
				}
			}
			else {
				math = Integer.parseInt(tokens[1]);
			}
			
			ConfigNode matched = findNode(start.child, name, math);
			ConfigNode node;
			// A node is created when nothing matches or this is the last part; otherwise the walk
			// descends into the existing match.
			if (((matched == null) || (i == size))) {
				node = new ConfigNode();
				node.name = name;

				if ((value == null) || (value.length <= 0) || (i != size)) {
					node.value = new byte[0];
				} else {
					node.value = value;
				}

				node.parent = start;
				node.child = null;

				// link into the parent's child list
				if (start.child == null) {
					start.child = node;
					node.prev = null;
					node.next = null;
				} else if ((matched == null) || (math == 0)) {	// append to end 
					ConfigNode lastNode = getLastNode(start.child);
					node.prev = lastNode;
					node.next = null;
					lastNode.next = node;
				} else {			// insert before the matched node
					if (matched.prev == null) {
						start.child = node;
						node.prev = null;
						node.next = matched;
						matched.prev = node;
					} else {
						node.prev = matched.prev;
						node.next = matched;
						matched.prev.next = node;
						matched.prev = node;
					}
				}
			} else {
				node = matched;
			}

			start = node;
		}

		return true;
	}

	/**
	 * Returns an empty array when the path matches nothing.
	 */
	final byte[] serialize(String path) {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		try {
			ConfigNode matched = findNodeByPath(path);
			if (matched != null)
				writeNodes(matched, outputStream);
		} catch (IOException e) {
		}
		return outputStream.toByteArray();
	}
}
