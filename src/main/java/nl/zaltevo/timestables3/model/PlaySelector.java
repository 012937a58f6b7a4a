package nl.zaltevo.timestables3.model;

import java.util.ArrayList;
import java.util.List;

public class PlaySelector {

	public static int[] parseFromString(String selects) {
		List<Integer> tafellist = new ArrayList<Integer>();
		CharSequence cs = selects;
		// Each number and its operator are matched only by position; nothing else in the string
		// links them.
		for (int i = 0, len = cs.length(); i < len; i++) {
			char c = cs.charAt(i);
			if (Character.isDigit(c)) {
				// prepare start number
				int tafelNum = 0;
				List<Integer> tafelStr = new ArrayList<Integer>();
				// The shared index i moves past the whole digit run, so "45" is read as one
				// number. The outer i++ then skips the character after it.
				while (i < len && Character.isDigit(cs.charAt(i))) {
					int num = Character.digit(cs.charAt(i++), 10);
					// Each digit is inserted at the front, so the list holds the digits from least
					// significant up: "12" gives [2,1].
					tafelStr.add(0, num);
				}

				// calculate tafenum
				int pow = 0;
				while (pow < tafelStr.size()) {
					// Each digit is weighted by its power of ten: [2,1] gives 2*1 + 1*10 = 12.
					// Math.pow returns a double, and the compound += narrows the sum back to int.
					tafelNum += tafelStr.get(pow) * Math.pow(10, pow);
					pow++;
				}

				// add to list
				tafellist.add(tafelNum);

			}
		}

		int[] tafels = new int[tafellist.size()];
		for (int j = 0; j < tafels.length; j++) {
			tafels[j] = tafellist.get(j);
		}
		return tafels;
	}

	public static char[] parseOperatorsFromString(String selects) {
		List<Character> operators = new ArrayList<Character>();
		CharSequence cs = selects;
		for (int i = 0, len = cs.length(); i < len; i++) {
			char c = cs.charAt(i);
			// Any non-digit character counts as an operator, spaces and letters included.
			if (!Character.isDigit(c)) {
				operators.add(cs.charAt(i));
			}
		}
		char[] ops = new char[operators.size()];
		for (int j = 0; j < ops.length; j++) {
			ops[j] = operators.get(j);
		}
		return ops;
	}

	public static String parseFromBoolArray(boolean[] selects, char ops) {
		String temp = "";
		for (int loop = 0; loop < selects.length; loop++) {
			if (selects[loop]) {
				// Writes the index of each true entry, followed by the operator: {false,true,true}
				// with '*' gives "1*2*".
				temp += String.valueOf(loop) + ops;
			}
		}
		return temp;
	}

	public static boolean[] parseToBoolArray(String selects) {
		return parseToBoolArray(selects, 99);
	}

	public static boolean[] parseToBoolArray(String selects, int MAX) {
		List<Integer> tafellist = new ArrayList<Integer>();
		CharSequence cs = selects;
		// 1/*2/45*7
		for (int i = 0, len = cs.length(); i < len; i++) {
			char c = cs.charAt(i);
			if (Character.isDigit(c)) {
				// prepare start number
				int tafelNum = 0;
				List<Integer> tafelStr = new ArrayList<Integer>();
				while (i < len && Character.isDigit(cs.charAt(i))) {
					int num = Character.digit(cs.charAt(i++), 10);
					tafelStr.add(0, num);
				}

				// calculate tafenum
				int pow = 0;
				while (pow < tafelStr.size()) {
					tafelNum += tafelStr.get(pow) * Math.pow(10, pow);
					pow++;
				}

				// add to list
				tafellist.add(tafelNum);

			}
		}

		// Digits are parsed the same way as in parseFromString.
		int maxnum = 0;
		for (int num : tafellist) {
			if (num > maxnum) {
				maxnum = num;
			}
		}

		// minimal 25 selections
		if (maxnum < 25)
			maxnum = 25;
		// the array must also hold the highest selected number
		else
			maxnum++;
		// the maxnumber of selections is set by MAX
		if (maxnum >= MAX)
			maxnum = MAX + 1;

		boolean[] tafels = new boolean[maxnum];

		for (int loop = 0; loop < tafels.length; loop++) {
			tafels[loop] = false;
		}

		for (int num : tafellist) {
			// Numbers at or past the capped size are dropped, so 120 is lost when MAX is 99.
			if (num < maxnum) {
				tafels[num] = true;
			}
		}

		return tafels;
	}
	
	public static String parseToString(int[] tafels, char[] ops) {
		String temp = "";
		for (int loop = 0; loop < tafels.length; loop++) {
			// ops must have at least as many entries as tafels, or the indexing throws.
			temp += String.valueOf(tafels[loop]) + ops[loop];
		}
		return temp;
	}
	public static String parseToString(int[] tafels, char ops) {
		String temp = "";
		for (int loop : tafels) {
			temp += String.valueOf(loop) + ops;
		}
		return temp;
	}
}
