/*
 * Gives Mod Menu a factory that opens the settings screen with Mod Menu's current screen as its
 * parent.
 */
package com.caldedex.commandpouch;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public final class CommandPouchModMenu implements ModMenuApi {
	@Override
	public ConfigScreenFactory<?> getModConfigScreenFactory() {
		return parent -> new CommandPouchSettingsScreen(parent);
	}
}
