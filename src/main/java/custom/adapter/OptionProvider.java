/*
 * Declares what an option source supplies: a size and a list of text labels.
 */
package custom.adapter;

import java.util.List;

public interface OptionProvider {

	public int getSize();
	public List<String> getLabels();
}
