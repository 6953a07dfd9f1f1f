/*
 * Callbacks that receive either an error message or a named list of string-array rows.
 */
package bys.libs.utils.xmldownloader;

import java.util.List;

public interface XMLTableReceiveListener {
	 public void OnError(String strErrorMessage);
     public void OnTableReceived(String strObjectName, List<String[]> objNewItem);
}
