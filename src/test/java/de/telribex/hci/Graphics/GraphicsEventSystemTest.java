/*
 * Drives the window system through a subclass that counts paints and ticks and records mouse
 * events. Each test builds a 300 by 200 instance, finds its frame by title and waits for the first
 * paint. It then takes the canvas out of the JFXPanel's scene. Scene and canvas work runs on the
 * JavaFX thread through fx, and pixel checks compare the colour channels of canvas snapshots.
 */
package de.telribex.hci.Graphics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.event.Event;
import javafx.scene.Group;
import javafx.scene.canvas.Canvas;
import javafx.scene.image.Image;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;

import javax.swing.JFrame;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Each test opens a real window (under Xvfb where there is no display) and never closes it,
 * since the frame exits the JVM on close.
 */
class GraphicsEventSystemTest {

	static class Sub extends GraphicsEventSystem {
		/**
		 * open waits on this latch for the first paint, and ticksAgainAndAgain waits on the
		 * three-count latch below.
		 */
		final CountDownLatch painted = new CountDownLatch(1);
		final CountDownLatch ticked = new CountDownLatch(3);
		/**
		 * A copy-on-write list, because the handlers add from the JavaFX thread while the test
		 * thread reads the list.
		 */
		final List<String> events = new CopyOnWriteArrayList<>();
		/**
		 * Tests swap this to draw, or to request again, inside handlePaint.
		 */
		Runnable painter = () -> {};
		int paints;

		Sub(int width, int height) {
			super(width, height);
		}

		@Override
		protected void handlePaint() {
			paints++;
			painter.run();
			painted.countDown();
		}

		@Override
		protected void tick() {
			ticked.countDown();
		}

		@Override
		public void handleMousePressed(int x, int y) {
			events.add("pressed " + x + " " + y);
		}

		@Override
		public void handleMouseReleased(int x, int y) {
			events.add("released " + x + " " + y);
		}

		@Override
		public void handleMouseClicked(int x, int y) {
			events.add("clicked " + x + " " + y);
		}

		@Override
		public void handleMouseMoved(int x, int y) {
			events.add("moved " + x + " " + y);
		}

		@Override
		public void handleMouseDragged(int x, int y) {
			events.add("dragged " + x + " " + y);
		}
	}

	private Sub sub;
	private JFrame frame;
	private Canvas canvas;

	@BeforeEach
	void open() throws Exception {
		sub = new Sub(300, 200);
		// The loop keeps the last match, since windows from earlier tests stay open.
		for (Frame f : Frame.getFrames()) {
			if (f.getTitle().equals("DIS 2 Window System")) {
				frame = (JFrame) f;
			}
		}
		assertTrue(sub.painted.await(10, TimeUnit.SECONDS));
		JFXPanel panel = (JFXPanel) frame.getContentPane().getComponent(0);
		canvas = fx(() -> (Canvas) ((Group) panel.getScene().getRoot()).getChildren().get(0));
	}

	private static <T> T fx(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<>(call);
		Platform.runLater(task);
		// If the JavaFX thread has not run the task within 10 seconds, get throws a
		// TimeoutException and the test fails.
		return task.get(10, TimeUnit.SECONDS);
	}

	private Image repaint() throws Exception {
		// Repainting and taking the snapshot in one JavaFX task means the snapshot shows what this
		// repaint drew.
		return fx(() -> {
			sub.requestRepaint(null);
			return canvas.snapshot(null, null);
		});
	}

	private static void assertColor(Color expected, Image image, int x, int y) {
		Color actual = image.getPixelReader().getColor(x, y);
		// Alpha is not compared, and 0.01 allows about 2.5 of 255 levels per channel.
		assertEquals(expected.getRed(), actual.getRed(), 0.01, actual + " at " + x + " " + y);
		assertEquals(expected.getGreen(), actual.getGreen(), 0.01, actual + " at " + x + " " + y);
		assertEquals(expected.getBlue(), actual.getBlue(), 0.01, actual + " at " + x + " " + y);
	}

	@Test
	void opensAWindowWithACanvasOfItsSize() {
		assertTrue(frame.isVisible());
		assertFalse(frame.isResizable());
		assertEquals(300, frame.getWidth());
		assertEquals(200, frame.getHeight());
		assertEquals(frame.getContentPane().getSize(), frame.getContentPane().getComponent(0).getSize());
		assertEquals(300, canvas.getWidth());
		assertEquals(200, canvas.getHeight());
	}

	@Test
	void repaintClearsWithTheBackgroundAndDropsANestedRequest() throws Exception {
		sub.painter = () -> sub.fillRect(0, 0, 300, 200);
		Image image = fx(() -> {
			sub.setColor(Color.BLACK);
			sub.requestRepaint(null);
			// This swap happens inside the task, after the first paint. The next repaint then
			// calls requestRepaint from inside handlePaint, and the paint count must still rise by
			// exactly one.
			sub.painter = () -> sub.requestRepaint(null);
			return canvas.snapshot(null, null);
		});
		assertColor(Color.BLACK, image, 150, 100);
		int paints = fx(() -> sub.paints);
		image = repaint();
		assertEquals(paints + 1, (int) fx(() -> sub.paints));
		// The new painter draws nothing, so white corners show that the repaint cleared the
		// earlier black fill with the default background.
		assertColor(Color.WHITE, image, 0, 0);
		assertColor(Color.WHITE, image, 299, 199);
		sub.setBackground(java.awt.Color.BLUE);
		assertColor(Color.BLUE, repaint(), 150, 100);
		sub.setBackground(Color.GREEN);
		assertColor(Color.GREEN, repaint(), 299, 199);
	}

	@Test
	void drawsInTheColourSet() throws Exception {
		sub.painter = () -> {
			sub.setColor(Color.RED);
			// A half-pixel y centres the one-pixel line on row 20, so pixel (50, 20) is fully red
			// rather than blended.
			sub.drawLine(10, 20.5, 100, 20.5);
			sub.setColor(Color.BLUE);
			sub.drawRect(10.5, 40.5, 30, 30);
			sub.setColor(new java.awt.Color(0, 128, 0));
			sub.fillRect(60, 40, 30, 30);
			sub.setColor(new java.awt.Color(0, 0, 255, 128));
			sub.fillRect(100, 40, 30, 30);
			sub.setColor(java.awt.Color.MAGENTA);
			sub.setFont(new Font(60));
			sub.drawString("M", 150, 150);
		};
		Image image = repaint();
		assertColor(Color.RED, image, 50, 20);
		assertColor(Color.BLUE, image, 10, 55);
		assertColor(Color.WHITE, image, 25, 55);
		assertColor(Color.color(0, 128 / 255.0, 0), image, 75, 55);
		// Blue at alpha 128/255 (about 0.502) over white leaves red and green at about 1 - 0.502 =
		// 0.498, which is 127/255.
		assertColor(Color.color(127 / 255.0, 127 / 255.0, 1), image, 115, 55);
		boolean text = false;
		// The glyph's exact pixels depend on the font, so the test only looks for one magenta
		// pixel in the 50 by 50 square above the baseline.
		for (int x = 150; x < 200; x++) {
			for (int y = 100; y < 150; y++) {
				text |= image.getPixelReader().getColor(x, y).equals(Color.MAGENTA);
			}
		}
		assertTrue(text);
	}

	@Test
	void fontsGiveNameAndSizeBack() throws Exception {
		Font mono = Font.font("Monospaced", 22);
		java.awt.Font awt = fx(() -> {
			sub.setFont(mono);
			return sub.getFont();
		});
		assertEquals(mono.getName(), awt.getName());
		assertEquals(22, awt.getSize2D());
		Font fx = fx(() -> {
			// A bold AWT font is expected to come back from getFont as plain, keeping its name and
			// size 14.
			sub.setFont(new java.awt.Font(mono.getName(), java.awt.Font.BOLD, 14));
			return sub.getFxFont();
		});
		awt = fx(() -> sub.getFont());
		assertEquals(mono.getName(), fx.getName());
		assertEquals(14, fx.getSize());
		assertEquals(mono.getName(), awt.getName());
		assertEquals(java.awt.Font.PLAIN, awt.getStyle());
		assertEquals(14, awt.getSize2D());
	}

	@Test
	void mouseEventsReachTheHandlersTruncated() throws Exception {
		Group group = (Group) canvas.getParent();
		fx(() -> {
			for (javafx.event.EventType<MouseEvent> type : List.of(MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED,
					MouseEvent.MOUSE_CLICKED, MouseEvent.MOUSE_MOVED, MouseEvent.MOUSE_DRAGGED)) {
				// The events go to the canvas's parent group, and -3.7 is expected as -3, which is
				// rounding toward zero rather than down.
				Event.fireEvent(group, new MouseEvent(type, 12.7, -3.7, 0, 0, MouseButton.PRIMARY, 1,
						false, false, false, false, true, false, false, false, false, false, null));
			}
			return null;
		});
		assertEquals(List.of("pressed 12 -3", "released 12 -3", "clicked 12 -3", "moved 12 -3", "dragged 12 -3"),
				sub.events);
	}

	@Test
	void ticksAgainAndAgain() throws Exception {
		// Three ticks within 10 seconds show that tick is called repeatedly and not just once.
		assertTrue(sub.ticked.await(10, TimeUnit.SECONDS));
	}
}
