/*
 * Two ids compared as a value: equal when both firstId and secondId match, with a hash built from
 * both.
 */
package com.garsadex.pocket.IM.vo;

public class IdPairVo {
	public long firstId;
	public long secondId;

	@Override
	public boolean equals(Object o) {
		boolean result = true;
		if (this == o) {
		} else {
			if (o == null || getClass() != o.getClass()) {
				result = false;
			} else {
				IdPairVo idPairVo = (IdPairVo) o;

				if (firstId != idPairVo.firstId) {
					result = false;
				} else {
					if (secondId != idPairVo.secondId)
						result = false;
				}
			}
		}
		return result;
	}

	@Override
	public int hashCode() {

		// Each long is folded to an int by XOR of its high and low halves; firstId's part is
		// multiplied by 31 before secondId's part is added.
		return (int) (firstId ^ (firstId >>> 32)) * 31 + (int) (secondId ^ (secondId >>> 32));
	}
}
