/*
 * Draws a filled box that jumps to each mouse press or drag, an outlined box that moves sideways
 * on every tick and turns at the edges, and the last mouse event as text. The handlers and tick
 * only change fields and ask for a repaint, and handlePaint draws everything from those fields.
 */
package de.telribex.hci.Graphics;

import javafx.scene.paint.Color;
import javafx.scene.text.Font;

/**
 * A short example program: press to place a box, drag to move it; a second box bounces.
 */
public class Example extends GraphicsEventSystem {

	private int boxX = 100, boxY = 100;
	private int ballX = 0, ballStep = 4;
	private String lastEvent = "Press or drag the mouse";

	public Example(int width, int height) {
		super(width, height);
		setBackground(new java.awt.Color(240, 240, 255));
	}

	@Override
	protected void handlePaint() {
		setColor(Color.STEELBLUE);
		// The box is centred on the mouse position, so half its 50-pixel size is taken off each
		// coordinate.
		fillRect(boxX - 25, boxY - 25, 50, 50);
		setColor(java.awt.Color.RED);
		drawRect(ballX, 300, 40, 40);
		drawLine(0, 360, 600, 360);
		setColor(Color.BLACK);
		setFont(Font.font("SansSerif", 18));
		drawString(lastEvent, 20, 40);
	}

	private void moveBox(String event, int x, int y) {
		boxX = x;
		boxY = y;
		lastEvent = event + " at " + x + ", " + y;
		requestRepaint(null);
	}

	@Override
	public void handleMousePressed(int x, int y) {
		moveBox("Pressed", x, y);
	}

	@Override
	public void handleMouseDragged(int x, int y) {
		moveBox("Dragged", x, y);
	}

	@Override
	protected void tick() {
		// Turning happens before the move: at ballX 560 with step 4, 564 is past the limit, so the
		// step becomes -4 and ballX goes to 556. With width 40, the right edge stops at 600, where
		// the drawn line ends.
		if (ballX + ballStep < 0 || ballX + ballStep > 560) {
			ballStep = -ballStep;
		}
		ballX += ballStep;
		requestRepaint(null);
	}

	public static void main(String[] args) {
		new Example(640, 480);
	}
}
