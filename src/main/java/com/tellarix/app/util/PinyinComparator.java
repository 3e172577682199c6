package com.tellarix.app.util;

import com.tellarix.app.model.SortModel;

import java.util.Comparator;

/**
 * 拼音比较器
 *
 */

@SuppressWarnings("rawtypes")
public class PinyinComparator implements Comparator {
	

	/**
	 * "@" sorts ahead of everything and "#" after everything; other letters use plain String
	 * order. Equal letters are equal.
	 */
	public int compareSortModels(SortModel o1,SortModel o2) {
		if(o1.getSortLetters().equals(o2.getSortLetters())){
			return 0;
		}else if(o1.getSortLetters().equals("@")
				|| o2.getSortLetters().equals("#")){
			return -1;//把@放到#的上边
		}else if(o1.getSortLetters().equals("#")
				|| o2.getSortLetters().equals("@")){
			return 1;//把#放到@的下边
		}else{
			return o1.getSortLetters().compareTo(o2.getSortLetters());
		}
	
	}
	@Override
	public int compare(Object o1, Object o2) {
		// Throws ClassCastException for anything other than SortModel.
		return compareSortModels((SortModel)o1,(SortModel)o2);
	}

}
