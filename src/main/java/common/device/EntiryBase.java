package common.device;

import java.io.Serializable;

/**
 * Base of the stored device records, so they can be passed whole in Intents and Bundles.
 */
public class EntiryBase implements Serializable {

	private static final long serialVersionUID = 1L;
}
