package de.obvara.stage.sampling.ui;

import com.cabaret.claptz.common.preferences.IPreferencesPageFactory;

import de.obvara.stage.sampling.ui.bok.BOKPacketFactoryCommonPreferences;
import de.obvara.stage.sampling.ui.common.SamplingSamplingPreferences;
import de.obvara.stage.sampling.ui.csv.CSVPacketFactoryCommonPreferences;
import de.obvara.stage.sampling.ui.dir.DirPacketFactoryCommonPreferences;

import java.util.Arrays;
import java.util.List;

/**
 * The preferences pages of the sampling station: common settings, directories, sampling and the
 * settings of the directory, BOK and CSV packet implementations.
 */
public class SamplingPreferencesFactory implements IPreferencesPageFactory {

	@Override
	public List<?> createPages() {
		return Arrays.asList(new SamplingCommonPreferences(), new SamplingDirectoryPreferences(),
				new SamplingSamplingPreferences(), new DirPacketFactoryCommonPreferences(),
				new BOKPacketFactoryCommonPreferences(), new CSVPacketFactoryCommonPreferences());
	}

}
