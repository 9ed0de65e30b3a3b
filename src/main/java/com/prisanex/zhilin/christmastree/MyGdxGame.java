/*
 * Runs a libGDX live wallpaper that layers a background image, six star images and a foreground
 * PNG on a scene2d Stage, then draws firework effects and touch-spawned fire effects on top
 * through a SpriteBatch. create builds the batch and the fire pool, then calls updateTex, which
 * reads preferences and loads every texture, firework effect and the stage. render runs that same
 * rebuild whenever the static openSetting flag is set by resize or setOpenSetting. Two
 * self-rescheduling Timer chains cycle which stars are visible. Background and foreground follow
 * the tilt values in Wallpaper or the scroll offset, depending on openGravity.
 */
package com.prisanex.zhilin.christmastree;

import android.hardware.SensorManager;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class MyGdxGame implements ApplicationListener {
	/**
	 * Last fire effect taken from the pool; dispose releases it.
	 */
	ParticleEffect temHuo;
	ParticleEffectPool particlepoolHuo;
	ParticleEffect effectHuo;
	/**
	 * Live fire effects drawn each frame until they complete.
	 */
	ArrayList<ParticleEffect> particlelistHuo;
	
	ParticleEffect temYanHua1;
	ParticleEffect temYanHua2;
	ParticleEffectPool particlepoolYanHua1;
	ParticleEffectPool particlepoolYanHua2;
	ParticleEffect effectYanHua1;
	ParticleEffect effectYanHua2;
	/**
	 * Firework effects; updateTex fills it with four and nothing else adds more, so fireworks play
	 * only after each rebuild.
	 */
	ArrayList<ParticleEffect> particlelistYanHua;
	private Texture texture;
	private Texture texturePng;
	private Vector<Texture> star_texture_Vector;
	private Image image;
	private Image imagePng;
	/**
	 * Static so the static timer tasks can reach it; updateTex swaps in a new vector, and running
	 * chains pick it up on their next tick.
	 */
	private static Vector<Image> image_Star_Vector;
	private Group im;
	private Group imPng;
	private Vector<Group> im_Star_Vector;
	private Stage stage;
	/**
	 * One-shot flag that render consumes to rebuild everything through updateTex.
	 */
	static boolean openSetting=false;
	/**
	 * Set by dispose so that resume rebuilds the scene.
	 */
	static boolean openUpdate = false;
	static boolean openGravity=true;
	/**
	 * Static, so the star timer chains start only once per process, not once per rebuild.
	 */
	static boolean openTimer=true;
	static int snowCount=20;
	/**
	 * Millisecond delays between star steps; updateTex reloads them from string preferences.
	 */
	static int BigXmasSpeed = 1000;
	static int SmallXmasSpeed = 500;
	public static void setOpenSetting(boolean b){
		openSetting=b;
	}


	private SpriteBatch spriteBatch;
	/**
	 * Screen-height factor for particle sizes: 1.5 at 1920 px tall, 0.625 at 800 px.
	 */
	static float scalecont;

	private float spScale=1;
	private float spScale_star=1;
	private float widthSize=480;
	private float heightSize=800;
	/**
	 * Selects data/bgN.jpg as the background and data/bgN.png as the foreground.
	 */
	private int bgID=1;

	public boolean needsGL20() {
		return false;
	}

	@Override
	public void create() {
		spriteBatch = new SpriteBatch();

		widthSize=Gdx.graphics.getWidth();
		heightSize=Gdx.graphics.getHeight();
		scalecont = 1.5f*heightSize/1920;


		effectHuo = new ParticleEffect();
		effectHuo.load(Gdx.files.internal("data/particle_fire.p"),Gdx.files.internal("data"));
		// Scales the fire emitter's size and velocity ranges by scalecont so flames look alike
		// across screen heights.
		effectHuo.getEmitters().get(0).getScale().setHigh(10*scalecont, 10*scalecont);
		effectHuo.getEmitters().get(0).getVelocity().setHigh(60*scalecont, 600*scalecont);

		// Pool starts with 5 effects and keeps at most 10 freed ones.
		particlepoolHuo = new ParticleEffectPool(effectHuo, 5, 10);

		particlelistHuo = new ArrayList<>();

		updateTex();
	}

	/**
	 * Rebuilds everything that depends on screen size or preferences. Images must be sized before
	 * the groups are positioned, because each group's position comes from its image's size.
	 */
	public void updateTex() {
		widthSize=Gdx.graphics.getWidth();
		heightSize=Gdx.graphics.getHeight();

		// parseInt throws NumberFormatException on a non-numeric preference, and nothing here
		// catches it.
		BigXmasSpeed = Integer.parseInt(Wallpaper.pref.getString("Big_Xmas", "1000"));
		SmallXmasSpeed = Integer.parseInt(Wallpaper.pref.getString("Small_Xmas", "500"));

		effectYanHua1 = new ParticleEffect();
		effectYanHua1.load(Gdx.files.internal("data/fireworks1.p"),Gdx.files.internal("data"));
		effectYanHua1.getEmitters().get(0).getScale().setLow(1*scalecont, 16*scalecont);
		effectYanHua1.getEmitters().get(0).getScale().setHigh(6*scalecont, 24*scalecont);
		effectYanHua1.getEmitters().get(0).getVelocity().setLow(100*scalecont, 150*scalecont);
		effectYanHua1.getEmitters().get(0).getVelocity().setHigh(300*scalecont, 400*scalecont);
		particlepoolYanHua1 = new ParticleEffectPool(effectYanHua1, 5, 10);

		effectYanHua2 = new ParticleEffect();
		effectYanHua2.load(Gdx.files.internal("data/fireworks2.p"),Gdx.files.internal("data"));
		effectYanHua2.getEmitters().get(0).getScale().setLow(1*scalecont, 16*scalecont);
		effectYanHua2.getEmitters().get(0).getScale().setHigh(6*scalecont, 24*scalecont);
		effectYanHua2.getEmitters().get(0).getVelocity().setLow(100*scalecont, 150*scalecont);
		effectYanHua2.getEmitters().get(0).getVelocity().setHigh(300*scalecont, 400*scalecont);
		particlepoolYanHua2 = new ParticleEffectPool(effectYanHua2, 5, 10);

		particlelistYanHua = new ArrayList<>();
		// Places two effects of each firework type at a random x across the width and a y in the
		// upper half; at 800 px tall, y falls between 400 and 800.
		for (int i = 0; i < 2; i++) {
			int x = (int) ((Math.round(Math.random() * (Gdx.graphics.getWidth() + 0))) + 0);
			int y = (int) ((Math.round(Math.random() * (Gdx.graphics.getHeight()-Gdx.graphics.getHeight()/2))) + Gdx.graphics.getHeight()/2);
			temYanHua1 = particlepoolYanHua1.obtain();
			temYanHua1.setPosition(x, y);
			particlelistYanHua.add(temYanHua1);
		}
		for (int i = 0; i < 2; i++) {
			int x = (int) ((Math.round(Math.random() * (Gdx.graphics.getWidth() + 0))) + 0);
			int y = (int) ((Math.round(Math.random() * (Gdx.graphics.getHeight()-Gdx.graphics.getHeight()/2))) + Gdx.graphics.getHeight()/2);
			temYanHua2 = particlepoolYanHua2.obtain();
			temYanHua2.setPosition(x, y);
			particlelistYanHua.add(temYanHua2);
		}

		openGravity=Wallpaper.pref.getBoolean("Gravity",true);
		bgID = Integer.parseInt(Wallpaper.pref.getString("bg","1"));
		texture = new Texture(new FileReader("data/bg"+bgID+".jpg",Wallpaper.mC,Wallpaper.pkName.length()));
		texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		texturePng = new Texture(new FileReader("data/bg"+bgID+".png",Wallpaper.mC,Wallpaper.pkName.length()));
		texturePng.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		star_texture_Vector = new Vector<>();
		// Loads star1.png to star6.png; indices 0–2 and 3–5 form the two cycles driven by the
		// timers.
		for (int i = 0; i < 6; i++) {
			star_texture_Vector.addElement(new Texture(new FileReader("data/star" + (i + 1) + ".png",Wallpaper.mC,Wallpaper.pkName.length())));
		}

		image = new Image(texture);
		image.setPosition(0, 0);
		imagePng = new Image(texturePng);
		imagePng.setPosition(0, 0);

		Vector<Image> stars = new Vector<>();
		for (int i = 0; i < 6; i++) {
			stars.addElement(new Image(star_texture_Vector.elementAt(i)));
			stars.elementAt(i).setPosition(0,0);
		}
		image_Star_Vector = stars;

		// Fits to screen height when screenStag is set, otherwise to width. The 1.1 makes the
		// images 10% larger than the screen, leaving about 5% on each side for the offsets in
		// render. For example, 800 px tall with a 1600x1000 image gives spScale 0.5 and a size of
		// 550x880.
		if (Wallpaper.screenStag) {
			spScale = heightSize / image.getHeight();
			// The star scale comes from the first star only and is applied to all six.
			spScale_star = heightSize / image_Star_Vector.elementAt(0).getHeight();
			image.setSize(spScale * image.getWidth()*1.1f, heightSize*1.1f);
			imagePng.setSize(spScale * imagePng.getWidth()*1.1f, heightSize*1.1f);
			for (int i = 0; i < 6; i++) {
				image_Star_Vector.elementAt(i).setSize(spScale_star * image_Star_Vector.elementAt(i).getWidth()*1.1f, heightSize*1.1f);
			}
		} else {
            spScale = widthSize / image.getWidth();
            spScale_star = widthSize / image_Star_Vector.elementAt(0).getWidth();
            image.setSize(widthSize*1.1f, spScale * image.getHeight()*1.1f);
            imagePng.setSize(widthSize*1.1f, spScale * imagePng.getHeight()*1.1f);
            for (int i = 0; i < 6; i++) {
				image_Star_Vector.elementAt(i).setSize(widthSize*1.1f, spScale_star * image_Star_Vector.elementAt(i).getHeight()*1.1f);
			}
        }

		im_Star_Vector = new Vector<>();
		for(int i=0;i<6;i++){
			im_Star_Vector.addElement(new Group());
			// Centers each star group on screen so its 10% overhang is split evenly on both sides.
			im_Star_Vector.elementAt(i).setPosition(widthSize / 2 + (-image_Star_Vector.elementAt(i).getWidth() / 2), heightSize / 2 + (-image_Star_Vector.elementAt(i).getHeight() / 2));
			im_Star_Vector.elementAt(i).addActor(image_Star_Vector.elementAt(i));
		}

		im = new Group();
		im.setPosition(widthSize / 2 + (-image.getWidth() / 2), heightSize / 2 + (-image.getHeight() / 2));
		im.addActor(image);
		imPng = new Group();
		imPng.setPosition(widthSize / 2 + (-image.getWidth() / 2), heightSize / 2 + (-image.getHeight() / 2));
		imPng.addActor(imagePng);


		stage = new Stage(widthSize, heightSize, true);
		Gdx.input.setInputProcessor(stage);
		// Order of adding sets draw order: background first, then the stars, then the PNG
		// foreground on top.
		stage.addActor(im);
		for (int i=0;i<6;i++){
			stage.addActor(im_Star_Vector.elementAt(i));
		}
		stage.addActor(imPng);

		// All stars start hidden; the timer chains make one of each triple visible after the first
		// delay.
		for (int i = 0; i < 6; i++) {
			image_Star_Vector.elementAt(i).setVisible(false);
		}

		// Later rebuilds leave the existing chains running, and those chains read the static
		// vector on each tick.
		if (openTimer) {
			timer1();
			timer4();
			openTimer=false;
		}
	}

	/**
	 * Shows star 0 and hides 1 and 2 after SmallXmasSpeed ms, then hands off to timer2. timer3
	 * calls timer1 again, so the 0→1→2 cycle never ends; at the 500 ms default a full cycle takes
	 * 1.5 s.
	 */
	public static void timer1(){
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				image_Star_Vector.elementAt(0).setVisible(true);
				image_Star_Vector.elementAt(1).setVisible(false);
				image_Star_Vector.elementAt(2).setVisible(false);
				// Each step uses a fresh one-shot Timer and cancels it so its thread ends before
				// the next step is scheduled.
				timer.cancel();
				timer2();
			}
		}, SmallXmasSpeed);
	}

	public static void timer2(){
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				image_Star_Vector.elementAt(0).setVisible(false);
				image_Star_Vector.elementAt(1).setVisible(true);
				image_Star_Vector.elementAt(2).setVisible(false);
				timer.cancel();
				timer3();
			}
		}, SmallXmasSpeed);
	}

	public static void timer3(){
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				image_Star_Vector.elementAt(0).setVisible(false);
				image_Star_Vector.elementAt(1).setVisible(false);
				image_Star_Vector.elementAt(2).setVisible(true);
				timer.cancel();
				timer1();
			}
		}, SmallXmasSpeed);
	}

	/**
	 * Same pattern as timer1–timer3 for stars 3, 4 and 5 at BigXmasSpeed; at the 1000 ms default
	 * each star shows for 1 s.
	 */
	public static void timer4(){
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				image_Star_Vector.elementAt(3).setVisible(true);
				image_Star_Vector.elementAt(4).setVisible(false);
				image_Star_Vector.elementAt(5).setVisible(false);
				timer.cancel();
				timer5();
			}
		}, BigXmasSpeed);
	}

	public static void timer5(){
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				image_Star_Vector.elementAt(3).setVisible(false);
				image_Star_Vector.elementAt(4).setVisible(true);
				image_Star_Vector.elementAt(5).setVisible(false);
				timer.cancel();
				timer6();
			}
		}, BigXmasSpeed);
	}

	public static void timer6(){
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				image_Star_Vector.elementAt(3).setVisible(false);
				image_Star_Vector.elementAt(4).setVisible(false);
				image_Star_Vector.elementAt(5).setVisible(true);
				timer.cancel();
				timer4();
			}
		}, BigXmasSpeed);
	}


	float fpsCounter;

	@Override
	public void dispose() {
		if(texture!=null){texture.dispose();}
		if(texturePng!=null){texturePng.dispose();}
		im.clear();
		imPng.clear();
		image.clearActions();
		imagePng.clearActions();
		for(int i=0;i<6;i++){
			if(star_texture_Vector.elementAt(i)!=null){star_texture_Vector.elementAt(i).dispose();}
			im_Star_Vector.elementAt(i).clear();
			image_Star_Vector.elementAt(i).clearActions();
		}
		if(stage!=null){stage.dispose();}
		if(spriteBatch!=null){spriteBatch.dispose();}
		if(effectHuo!=null){effectHuo.dispose();}
		if(temHuo!=null){temHuo.dispose();}
		if(particlepoolHuo!=null){particlepoolHuo.clear();}
		effectYanHua1.dispose();
		effectYanHua2.dispose();
		if(temYanHua1!=null){temYanHua1.dispose();}
		particlepoolYanHua1.clear();
		if(temYanHua2!=null){temYanHua2.dispose();}
		particlepoolYanHua2.clear();
		openUpdate=true;
	}

	@Override
	public void render() {
		// Releases only what updateTex recreates; the batch and the fire pool survive the rebuild.
		if(openSetting){
			openSetting=false;
			im.clear();
			imPng.clear();
			for(int i=0;i<6;i++){
				star_texture_Vector.elementAt(i).dispose();
				image_Star_Vector.elementAt(i).clearActions();
				im_Star_Vector.elementAt(i).clear();
			}
			image.clearActions();
			imagePng.clearActions();
            texture.dispose();
            texturePng.dispose();
			stage.dispose();
			effectYanHua1.dispose();
			effectYanHua2.dispose();
			updateTex();
		}

		// Resets the projection every frame so particle coordinates match screen pixels after a
		// size change.
		spriteBatch.getProjectionMatrix().setToOrtho2D(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

		Gdx.gl.glClearColor(1, 1, 1, 1);
		Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		try {

			widthSize=Gdx.graphics.getWidth();
			heightSize=Gdx.graphics.getHeight();

			// Drawing the stage before the particle batch keeps fireworks and fire above the
			// images.
			stage.act();
			stage.draw();
			stage.setViewport(widthSize, heightSize, true);

			// Queues a 0.5 s eased move toward the centered position shifted against the tilt. The
			// x shift scales with image width and the y shift with screen height: x tilt 2 on a
			// 528 px image moves it 13.2 px left, and y tilt 4 at 800 px tall moves it 40 px down.
			if (openGravity){
				im.addAction(Actions.sequence(
						Actions.moveTo(widthSize / 2 + (-image.getWidth() / 2)-Wallpaper.x*0.0125f*image.getWidth(),
								heightSize/2 + (-image.getHeight() / 2)-Wallpaper.y*0.0125f*heightSize,
								0.5f, Interpolation.exp5Out)));
				imPng.addAction(Actions.sequence(
						Actions.moveTo(widthSize / 2 + (-imagePng.getWidth() / 2)-Wallpaper.x*0.0125f*imagePng.getWidth(),
								heightSize/2 + (-imagePng.getHeight() / 2)-Wallpaper.y*0.0125f*heightSize,
								0.5f, Interpolation.exp5Out)));
			}else {
				// Without gravity, the scroll offset pans across the extra width; a 528 px image
				// on a 480 px screen with paramFloat 0.5 sits at x = -24.
				im.setPosition(-(Wallpaper.paramFloat)*(image.getWidth()-widthSize),0);
				imPng.setPosition(-(Wallpaper.paramFloat)*(imagePng.getWidth()-widthSize),0);
			}

		}catch (Exception e) {
			
		}

		try {
			//在触屏的位置生成火焰粒子
			if (Gdx.input.isTouched()){
				// Takes a new effect from the pool on every frame the screen is held, so a long
				// press piles up effects.
				temHuo = particlepoolHuo.obtain();
				// Flips y because touch coordinates count down from the top while the batch counts
				// up from the bottom; a touch at y 100 on an 800 px screen becomes 700.
				temHuo.setPosition(Gdx.input.getX(),Gdx.graphics.getHeight()-Gdx.input.getY());
				particlelistHuo.add(temHuo);
			}
			spriteBatch.begin();
			for(int i=0;i<particlelistYanHua.size();i++)
			{
				// draw with a delta both advances and renders the effect.
				particlelistYanHua.get(i).draw(spriteBatch,Gdx.graphics.getDeltaTime());
			}
			for(int i=0;i<particlelistHuo.size();i++)
			{
				particlelistHuo.get(i).draw(spriteBatch, Gdx.graphics.getDeltaTime());
			}

			spriteBatch.end();
			// Completed effects are dropped only after drawing; a removal shifts the next effect
			// into index i, and that effect is checked on the next frame.
			for(int i=0;i<particlelistYanHua.size();i++)
			{
				if(particlelistYanHua.get(i).isComplete()){
					particlelistYanHua.remove(i);
				}
			}
			for(int i=0;i<particlelistHuo.size();i++)
			{
				if(particlelistHuo.get(i).isComplete()){
					particlelistHuo.remove(i);
				}
			}
		}catch (Exception e){
			
		}
	}

	@Override
	public void resize(int width, int height) {
		// Defers the rebuild to the next render so updateTex runs at the new size on the rendering
		// thread.
		openSetting=true;
	}


	@Override
	public void pause () {
		// Stops tilt updates while paused; resume registers the listener again at game rate.
		Wallpaper.mSensorManager.unregisterListener(Wallpaper.lsn);

	}

	@Override
	public void resume () {
		Wallpaper.mSensorManager.registerListener(Wallpaper.lsn, Wallpaper.mSensor, SensorManager.SENSOR_DELAY_GAME);
		if(openUpdate) {
			openUpdate = false;
			updateTex();
		}
	}

	/**
	 * Returns the current tilt values from Wallpaper as a new vector.
	 */
	public Vector2 getGravity() {
		return new Vector2(Wallpaper.x, Wallpaper.y);
	}
}
