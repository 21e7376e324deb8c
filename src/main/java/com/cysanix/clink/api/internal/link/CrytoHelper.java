/*
 * Holds key, IV, algorithm and spec strings; generate fills spec and algorithm from SeedGenerator
 * only when both are still unset.
 */
package com.cysanix.clink.api.internal.link;

import com.cysanix.clink.libraries.utils.SeedGenerator;
import com.cysanix.clink.libraries.utils.StringUtil;

public class CrytoHelper {
	
	public String key;
	public String iv;
	public String algorithm;
	public String spec;
	
	
	public void generate() {
		boolean notNull = StringUtil.isNotNull(spec) || StringUtil.isNotNull(algorithm);
		if(!notNull) {
			spec = SeedGenerator.getSpec(0);
			algorithm = SeedGenerator.getAlgorithm(spec, 1);
		}
	}

}
