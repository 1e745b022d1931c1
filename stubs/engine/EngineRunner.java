// The program's start: plays the script of engine calls named by -Dengine.script (default
// stubs/engine/example.script) against MainActivity, as the native engine would (see Engine).
package stubs.engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class EngineRunner
{
	@Test
	public void run() throws Exception
	{
		Engine engine = Engine.start();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("engine.script"))))
			engine.play(line);
	}
}
