/*
 * Player control for a human seat: it keeps all inherited behaviour and only fixes isAi to false,
 * final so no subclass can change it.
 */
package com.valtavik.president.ctrl;

import com.valtavik.president.model.PresidentGameRules;
import com.valtavik.president.model.PresidentPlayer;

public class HumanPresidentPlayerCtrl extends PresidentPlayerCtrl {

	private static final long serialVersionUID = 7991691249029630064L;

	public HumanPresidentPlayerCtrl(final PresidentPlayer player, final PresidentGameRules gameRules, final int playerName) {
		super(player, gameRules, playerName);
	}

	@Override
	public final boolean isAi(){
		return false;
	}
}
