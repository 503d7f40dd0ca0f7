package share.popular.bean.vo.honest;

import share.popular.bean.honest.Valuation;

/**
 * Valuation with the current user's support state (1 = already praised).
 */
public class ValuationVO extends Valuation {

	private static final long serialVersionUID = 1L;

	protected int supportState = 0;

	public ValuationVO() {
	}

	public int getSupportState() {
		return supportState;
	}

	public void setSupportState(int supportState) {
		this.supportState = supportState;
	}
}
