/*
 * Runs a fixed-size Swing window that hosts a JavaFX canvas and gives subclasses a small drawing
 * and mouse-input framework. The constructor builds the frame, then launch schedules scene setup
 * on the JavaFX thread. There, mouse handlers forward integer coordinates to the overridable
 * handle methods, and a timeline calls tick repeatedly. requestRepaint clears the canvas to the
 * background colour and then calls the subclass's handlePaint, which draws through the wrapper
 * methods on one shared graphics context. Ticks and repaints are skipped until that context
 * exists, but the drawing, font and colour methods use it directly, so they need setup to have
 * finished.
 */
package de.telribex.hci.Graphics;

import java.awt.Rectangle;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.util.Duration;

import javax.swing.JFrame;

public abstract class GraphicsEventSystem {

	private final class HostingApplication extends JFrame {
		
		private GraphicsContext rootGraphicsContext;
		
		private GraphicsEventSystem eventSystem;
		
		public HostingApplication(int width, int height) {
			super("DIS 2 Window System");
			
			setSize(width, height);
			setResizable(false);
			setVisible(true);
			
			setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		}
		
		public void launch() {
			final JFXPanel fxPanel = new JFXPanel();
			add(fxPanel);
			// The frame is already visible, so validate lays out the newly added panel.
			validate();
			
			// The JavaFX scene and canvas must be built on the JavaFX application thread, so setup
			// is deferred there.
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					initFX(fxPanel);
					
					// Add animation frames
					Timeline timeline =	new Timeline(new KeyFrame(Duration.seconds(2.0 / 60), new EventHandler<ActionEvent>(){
			             @Override
						public void handle(ActionEvent t) {
			            	 _tick();
			             }
			         }));
			         timeline.setCycleCount(Timeline.INDEFINITE);
			         timeline.play();
				}
			});
		}
		
		/**
		 * Must be called before launch, because initFX and the mouse handlers dereference
		 * eventSystem.
		 */
		private void setGES(GraphicsEventSystem eventSystem) {
			this.eventSystem = eventSystem;
		}
		
		private void initFX(JFXPanel panel) {
			Group group = new Group();
			group.setAutoSizeChildren(true);
			
			// The canvas takes the frame's outer size as set by the constructor.
			int width = this.getWidth();
			int height = this.getHeight();
			
			Scene scene = new Scene(group, width, height);
			
			Canvas canvas = new Canvas(width, height);
			group.getChildren().add(canvas);
			
			// Register events
			group.addEventHandler(MouseEvent.MOUSE_PRESSED, new EventHandler<MouseEvent>() {
				@Override
				public void handle(MouseEvent me) {
					// The casts truncate toward zero, so x = 12.7 arrives as 12. Consuming stops
					// further handling of the event.
					eventSystem.handleMousePressed((int)me.getX(), (int)me.getY());
					me.consume();
				}
			});
			
			group.addEventHandler(MouseEvent.MOUSE_MOVED, new EventHandler<MouseEvent>() {
				@Override
				public void handle(MouseEvent me) {
					eventSystem.handleMouseMoved((int)me.getX(), (int)me.getY());
					me.consume();
					
				}
			});
			
			group.addEventHandler(MouseEvent.MOUSE_RELEASED, new EventHandler<MouseEvent>() {
				@Override
				public void handle(MouseEvent me) {
					eventSystem.handleMouseReleased((int)me.getX(), (int)me.getY());
					me.consume();
					
				}
			});
			
			group.addEventHandler(MouseEvent.MOUSE_DRAGGED, new EventHandler<MouseEvent>() {
				@Override
				public void handle(MouseEvent me) {
					eventSystem.handleMouseDragged((int)me.getX(), (int)me.getY());
					me.consume();
				}
			});
			
			group.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
				@Override
				public void handle(MouseEvent me) {
					eventSystem.handleMouseClicked((int)me.getX(), (int)me.getY());
					me.consume();
				}
			});
			
			// Attach the scene to the panel
			panel.setScene(scene);

			// Save reference to the canvas graphics context
			rootGraphicsContext = canvas.getGraphicsContext2D();
			
			// Request a repaint
			eventSystem.requestRepaint(null);			
		}

		
	}
	
	private Color backgroundColor = Color.WHITE;
		
	private HostingApplication hostingApplication;
	
	private GraphicsEventSystem() {
		
	}

	public GraphicsEventSystem(int width, int height) {
		hostingApplication = new HostingApplication(width, height);
		// setGES must come before launch so the JavaFX-side code finds its event system.
		hostingApplication.setGES(this);
		hostingApplication.launch();
	}
		
	/**
	 * Scales AWT 0–255 channels to JavaFX 0.0–1.0, so alpha 128 becomes 128 / 255 ≈ 0.502.
	 */
	private Color createColorFromAWTColor(java.awt.Color color) {
		return new Color(
				color.getRed() / 255.0,
				color.getGreen() / 255.0, 
				color.getBlue() / 255.0, 
				color.getAlpha() / 255.0
		);
	}
	
	/**
	 * While true, a nested requestRepaint made from inside handlePaint returns without painting,
	 * which prevents recursion. The whole canvas is always redrawn.
	 */
	private boolean alreadyRequested = false;

	public final void requestRepaint(Rectangle rectangle) {
		if(!alreadyRequested) {
			alreadyRequested = true;
			_handlePaint();
			alreadyRequested = false;
		}
	}	
	
	private boolean setupComplete() {
		return hostingApplication.rootGraphicsContext != null;
	}


	public void handleMousePressed(int x, int y) {
		
		
	}
	
	public void handleMouseReleased(int x, int y) {
		
		
	}

	public void handleMouseClicked(int x, int y) {
		
		
	}

	public void handleMouseMoved(int x, int y) {
		
		
	}
	
	public void handleMouseDragged(int x, int y) {
		
		
	}


	private void _tick() {
		if (setupComplete()) {
			tick();
		}
	}
	
	protected void tick() {
		
	}
		
	private final void _handlePaint() {
		if (setupComplete()) {
			// Clear canvas
			hostingApplication.rootGraphicsContext.save();
			hostingApplication.rootGraphicsContext.setFill(backgroundColor);
			hostingApplication.rootGraphicsContext.fillRect(
					0, 0, 
					hostingApplication.rootGraphicsContext.getCanvas().getWidth(), 
					hostingApplication.rootGraphicsContext.getCanvas().getHeight()
			);
			hostingApplication.rootGraphicsContext.restore();
			
			handlePaint();
		}
	}
	
	/**
	 * Called after the canvas is cleared, so each paint must redraw everything.
	 */
	protected abstract void handlePaint();
	
	public void drawLine(double x1, double y1, double x2, double y2) {
		hostingApplication.rootGraphicsContext.strokeLine(x1, y1, x2, y2);
	}

	public void drawRect(double x, double y, double width, double height) {
		hostingApplication.rootGraphicsContext.strokeRect(x, y, width, height);
	}
	
	public void fillRect(double x, double y, double width, double height) {
		hostingApplication.rootGraphicsContext.fillRect(x, y, width, height);
	}
	
	public void drawString(String text, double x, double y) {
		hostingApplication.rootGraphicsContext.fillText(text, x, y);
	}
	
	public void setFont(Font font) {
		hostingApplication.rootGraphicsContext.setFont(font);
	}
	
	public Font getFxFont() {
		return hostingApplication.rootGraphicsContext.getFont();
	}
	
	/**
	 * Only the name and size are passed on, so AWT bold and italic styles are dropped.
	 */
	public void setFont(java.awt.Font font) {
		setFont(new Font(
				font.getName(), 
				font.getSize2D()
		));
	}
	
	public java.awt.Font getFont() {
		Font fxFont = getFxFont();
		// Builds a plain font at size 1 and then derives the JavaFX size, so a 14.0 font returns a
		// plain 14f AWT font.
		return new java.awt.Font(fxFont.getName(), java.awt.Font.PLAIN, 1).deriveFont((float) fxFont.getSize());
	}

	public void setColor(Color color) {		
		// Setting both stroke and fill makes the outline and filled methods draw in the same
		// colour.
		hostingApplication.rootGraphicsContext.setStroke(color);
		hostingApplication.rootGraphicsContext.setFill(color);
	}
	
	public void setColor(java.awt.Color color) {
		setColor(createColorFromAWTColor(color));
	}
	
	public void setBackground(Color backgroundColor) {
		// Takes effect at the next repaint, when the canvas is cleared.
		this.backgroundColor = backgroundColor;
	}
	
	public void setBackground(java.awt.Color color) {
		setBackground(createColorFromAWTColor(color));
	}
	
	
}
