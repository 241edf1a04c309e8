/*
 * Receives candidate characters, and a notice when new writing replaces them.
 */
package jxw.ime.handlewrite;

import java.util.List;

public interface HandleWriteGetStrCallBack {
	public void getStrCallBack(List<String> strList);
	void reStart();
}
