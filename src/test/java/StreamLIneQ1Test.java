/*
 * JUnit tests that launch the StreamLIneQ1 sketch once, with a fresh temporary directory as its
 * sketch folder, and check its window, vector field, key and mouse handling, saving and particle
 * respawn. Each test passes Runnable steps to onFrames, which queues them in the shared Frames
 * object, and the sketch runs one step per frame on its own thread. The test thread blocks until
 * every step finishes. This keeps assertions on the animation thread and lets events sent in one
 * step take effect before the next step runs. All tests share the static sketch, folder and
 * frames.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

import processing.core.PApplet;

/** Runs the sketch in a real window (a display is needed) and drives it with AWT events. */
public class StreamLIneQ1Test {
	static StreamLIneQ1 sketch;
	static File folder;

	/** Registered for "draw": runs one queued step per frame, after that frame's events are handled. */
	public static class Frames {
		/**
		 * A concurrent queue is used because the test thread adds steps while the sketch thread
		 * polls them.
		 */
		final ConcurrentLinkedQueue<FutureTask<Void>> steps = new ConcurrentLinkedQueue<>();

		public void draw() {
			// At most one step is taken per frame, and an empty queue leaves the frame untouched.
			FutureTask<Void> step = steps.poll();
			if (step != null) step.run();
		}
	}

	static final Frames frames = new Frames();

	@BeforeClass
	public static void start() throws Exception {
		// The temporary folder becomes the sketch folder, so files the sketch saves land where the
		// save test lists them.
		folder = Files.createTempDirectory("stream").toFile();
		sketch = new StreamLIneQ1();
		PApplet.runSketch(new String[] { PApplet.ARGS_SKETCH_FOLDER + "=" + folder, "StreamLIneQ1" }, sketch);
		sketch.registerMethod("draw", frames);
	}

	/** Runs each step on the sketch's thread, one per frame, so events sent in a step are handled before the next. */
	static void onFrames(Runnable... steps) throws Throwable {
		List<FutureTask<Void>> tasks = new ArrayList<>();
		// Each step is wrapped with a null result, so get only signals completion or rethrows what
		// the step threw.
		for (Runnable step : steps) tasks.add(new FutureTask<>(step, null));
		frames.steps.addAll(tasks);
		try {
			// Tasks are awaited in queue order, with a 30-second limit each; running past the
			// limit throws TimeoutException.
			for (FutureTask<Void> task : tasks) task.get(30, TimeUnit.SECONDS);
		} catch (ExecutionException e) {
			// The cause is unwrapped so an assertion failure on the sketch thread fails the test
			// with its own message.
			throw e.getCause();
		}
	}

	static void press(char key) {
		sketch.dispatchEvent(new KeyEvent(sketch, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, key));
	}

	static void mouse(int id, int x, int y) {
		sketch.dispatchEvent(new MouseEvent(sketch, id, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1));
	}

	static int litPixels() {
		int lit = 0;
		// The mask drops the alpha byte, so a pixel counts as lit only if some colour channel is
		// nonzero.
		for (int pixel : sketch.get().pixels) if ((pixel & 0xFFFFFF) != 0) lit++;
		return lit;
	}

	@Test
	public void startOpensTheWindowAndDrawsStreamlines() throws Throwable {
		onFrames(() -> {
			assertTrue(sketch.frame.isVisible());
			assertEquals(1200, sketch.width);
			assertEquals(600, sketch.height);
			assertEquals(60, sketch.vectorF.numOfCellX);
			assertEquals(30, sketch.vectorF.numOfCellY);
			assertTrue(litPixels() > 0);
		});
	}

	@Test
	public void mousePressMakesTheFieldFromTheMousePosition() throws Throwable {
		StreamLIneQ1.VectorField[] old = new StreamLIneQ1.VectorField[1];
		onFrames(() -> {
			old[0] = sketch.vectorF;
			mouse(MouseEvent.MOUSE_PRESSED, 321, 123);
		}, () -> {
			assertNotSame(old[0], sketch.vectorF);
			// The delta is 0, so the first cell must equal noise(32.1, 12.3) - 0.5 exactly.
			assertEquals(sketch.noise(321 * 0.1f, 123 * 0.1f) - 0.5f, sketch.vectorF.cells[0][0].vecX, 0);
		});
	}

	@Test
	public void spaceClearsTheCanvas() throws Throwable {
		onFrames(() -> {
			assertTrue(litPixels() > 0);
			press(' ');
		}, () -> assertEquals(0, litPixels()));
	}

	@Test
	public void sSavesTheCanvasAsTimestampedTiff() throws Throwable {
		int[][] canvas = new int[1][];
		onFrames(() -> press('s'), () -> canvas[0] = sketch.get().pixels);
		// The pattern matches stream_, eight digits, an underscore, six digits and .tif, and
		// exactly one such file must exist.
		File[] saved = folder.listFiles((dir, name) -> name.matches("stream_\\d{8}_\\d{6}\\.tif"));
		assertEquals(1, saved.length);
		BufferedImage image = ImageIO.read(saved[0]);
		assertEquals(1200, image.getWidth());
		assertEquals(600, image.getHeight());
		// Index i maps to x = i % 1200 and y = i / 1200; for example, i = 1201 gives (1, 1).
		for (int i = 0; i < canvas[0].length; i++) assertEquals(canvas[0][i] & 0xFFFFFF, image.getRGB(i % 1200, i / 1200) & 0xFFFFFF);
	}

	@Test
	public void digitKeysSetTheLineColour() throws Throwable {
		List<Integer> colours = new ArrayList<>();
		// Step i records the colour and then presses digit i, and the eleventh step only records.
		// Entries 0 and 1 therefore hold the colours before and after '0'.
		Runnable[] steps = new Runnable[11];
		for (int i = 0; i <= 10; i++) {
			char digit = (char) ('0' + i);
			steps[i] = () -> {
				colours.add(sketch.strokeColor);
				if (digit <= '9') press(digit);
			};
		}
		onFrames(steps);
		assertEquals(colours.get(0), colours.get(1));
		assertEquals(10, new HashSet<>(colours).size());
		// The unsigned shift by 24 leaves only the alpha byte.
		for (int colour : colours) assertEquals(20, colour >>> 24);
	}

	@Test
	public void particleLeavingTheWindowRespawnsAtTheMouseWithoutALine() throws Throwable {
		onFrames(() -> mouse(MouseEvent.MOUSE_MOVED, 456, 234), () -> {
			StreamLIneQ1.Particle particle = sketch.myParticle[0];
			// Setting both positions to (1200, 300) puts the particle at the right edge without
			// any movement between them.
			particle.posX = particle.oldPosX = sketch.width;
			particle.posY = particle.oldPosY = sketch.height / 2;
			int[] before = sketch.get().pixels;
			particle.draw();
			assertArrayEquals(before, sketch.get().pixels);
			assertEquals(sketch.mouseX, particle.posX, 0);
			assertEquals(sketch.mouseY, particle.oldPosY, 0);
		});
	}

	@Test
	public void lastPixelReadsTheLastCell() throws Throwable {
		onFrames(() -> {
			StreamLIneQ1.VectorField field = sketch.vectorF;
			StreamLIneQ1.Cell last = field.cells[field.numOfCellX - 1][field.numOfCellY - 1];
			// The bottom-right pixel must read the cell at the last indices, 59 and 29, of the 60
			// by 30 grid.
			assertEquals(last.getVecX(), field.getVecX(1199, 599), 0);
			assertEquals(last.getVecY(), field.getVecY(1199, 599), 0);
		});
	}
}
