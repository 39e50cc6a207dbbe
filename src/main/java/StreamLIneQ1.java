/*
 * Draws faint flow lines: a fixed set of particles starts at the mouse, is pushed each frame by a
 * grid of noise-derived vectors, and leaves a short line segment behind each step. draw() asks
 * every Particle to update its velocity from the shared VectorField and draw a segment from its
 * previous position to its new one. A particle that leaves the window respawns at the mouse with a
 * random velocity and skips one segment. Clicking rebuilds the field from the current mouse
 * position, space clears the canvas, 's' saves a TIFF, and the digit keys change the shared stroke
 * colour.
 */
import java.util.Random;

import processing.core.PApplet;

public class StreamLIneQ1 extends PApplet{

public StreamLIneQ1(){
//初期化
	initialize();
}
	
/**
 * Runs from the constructor because setup() relies on numOfLine and on the empty myParticle array
 * existing before it fills them.
 */
private final void initialize(){
	
	//定数
	numOfLine = 100;
	myParticle = new Particle[numOfLine];
}


VectorField vectorF;	//ベクトル
int numOfLine;
Particle[] myParticle;	//Particleクラス配列
Random randGen;	//乱数
int strokeColor;	//線の色

public void setup(){
colorMode(HSB);
frameRate(60);
size(1200, 600);
background(0);
randGen = new Random();
// An alpha of 20 out of 255 keeps each segment faint, so a path only builds up colour where
// particles pass over it many times.
strokeColor = color(150,255,255,20);

	//生成
	for(int i=0;i<numOfLine;i++)myParticle[i] = new Particle(mouseX,mouseY,0,0);
	
	
smooth();
strokeWeight(1.0f);
stroke(255, 0);

// Dividing by 20 gives 20 px cells whatever the window size: 1200/20 = 60 columns, 600/20 = 30
// rows.
vectorF = new VectorField(width/20,height/20,0.1f,54655465);
}

public void draw(){
fill(255,15);
noStroke();
	
	for(int i=0;i<numOfLine;i++)myParticle[i].draw();

}

public void mousePressed(){
vectorF = new VectorField(width/20,height/20,0.1f,54655465);
}

public void keyPressed(){
if(key == ' ')background(0);
// The name is stream_ followed by the zero-padded year, month and day, an underscore, then hour,
// minute and second.
if(key == 's')save("stream_" + nf(year(),4) + nf(month(),2) + nf(day(),2) + "_" + nf(hour(),2) + nf(minute(),2) + nf(second(),2) + ".tif");
//0~9キーで線の色を変更
switch(key){
			case '0':strokeColor = color(150,255,255,20);break;
			case '1':strokeColor = color(12,145,255,20);break;
			case '2':strokeColor = color(78,200,255,20);break;
			case '3':strokeColor = color(125,125,255,20);break;
			case '4':strokeColor = color(0,255,255,20);break;
			case '5':strokeColor = color(50,255,255,20);break;
			case '6':strokeColor = color(100,255,255,20);break;
			case '7':strokeColor = color(250,255,255,20);break;
			case '8':strokeColor = color(34,32,255,20);break;
			case '9':strokeColor = color(23,60,255,20);break;
}
}

public static void main(String args[]) { PApplet.main(new String[] { "StreamLIneQ1" }); }


	class Particle{
		float posX;			//Particle位置
		float posY;			//同上
		float oldPosX;		//前回の位置
		float oldPosY;		//同上
		float velocityX;	//速度
		float velocityY;	//同上
		/**
		 * Set on respawn so that the next draw() moves oldPos to the new spot instead of drawing a
		 * line across the window.
		 */
		boolean noLineFlag;

		Particle(float posX, float posY,float velocityX,float velocityY){
		this.posX = posX;
		this.posY = posY;
		oldPosX = posX;
		oldPosY = posY;
		this.velocityX = velocityX;
		this.velocityY = velocityY;
		noLineFlag = false;
		}

		public void draw(){
		update();
			if(noLineFlag){
			oldPosX = posX;
			oldPosY = posY;
			noLineFlag = false;
			}else{		
			stroke(strokeColor);
			line(oldPosX,oldPosY,posX,posY);
			oldPosX = posX;
			oldPosY = posY;
			}
		}
		
		
		
	
		public void update(){
			// The bounds test has to come before sampling, because a position outside the window
			// would index past the cells array.
			if((posX<0)||(posY<0)||(posX>=width)||(posY>=height)){
			respawn();
			}else{
			// Field values lie in [-0.5,0.5), so each frame adds at most 5 px/frame per axis.
			// Velocity is only reset in respawn(), so particles keep accelerating until they leave
			// the window.
			velocityX += vectorF.getVecX(posX,posY)*10;
			velocityY += vectorF.getVecY(posX,posY)*10;

			posX += velocityX;
			posY += velocityY;
			}
		}
		
		public void respawn(){
		posX = mouseX;
		posY = mouseY;
		// nextFloat() is in [0,1), so each component starts in [-5,5) px/frame.
		velocityX = (randGen.nextFloat()*10)-5;
		velocityY = (randGen.nextFloat()*10)-5;
		noLineFlag = true;
		}
	}

/////////////////// VectorField ////////////////
	class VectorField{
	int numOfCellX;
	int numOfCellY;
	float cellWidth;
	float cellHeight;
	
	Cell[][] cells;

		VectorField(int numOfCellX, int numOfCellY){
		this.numOfCellX = numOfCellX;
		this.numOfCellY = numOfCellY;
		// This is integer division stored in a float; for example 1200/60 = 20.
		cellWidth = width/numOfCellX;
		cellHeight = height/numOfCellY;
		cells = new Cell[this.numOfCellX][this.numOfCellY];

			for (int j = 0; j < this.numOfCellY; j++)
			for (int i = 0; i < this.numOfCellX; i++){
			cells[i][j] = new Cell(i, j, 0, 0);
			}
		}
		
		
		VectorField(int numOfCellX, int numOfCellY ,float scale,int seed){
		this.numOfCellX = numOfCellX;
		this.numOfCellY = numOfCellY;
		cellWidth = width/numOfCellX;
		cellHeight = height/numOfCellY;
		cells = new Cell[this.numOfCellX][this.numOfCellY];

		randomSeed(seed);
		noiseSeed(seed);
			
		// The x-component noise is offset by the mouse position and the y-component by random
		// offsets, so a click at a new spot gives a different field even though the noise seed
		// stays the same.
		float bXbegin = mouseX;
		float bYbegin = mouseY;
			
		float dXbegin = randGen.nextFloat()*1200.0f-600.0f;
		float dYbegin = randGen.nextFloat()*800.0f-400.0f;

			for (int j = 0; j < this.numOfCellY; j++)
			for (int i = 0; i < this.numOfCellX; i++){
			// noise() lies in [0,1), so subtracting 0.5 centres each component. Example: i=3,
			// bXbegin=100, scale 0.1 samples noise at x = 10.3.
			cells[i][j] = new Cell(i, j, noise((i+bXbegin)*scale, (j+bYbegin)*scale)-0.5f,
																				 noise((i+dXbegin)*scale, (j+dYbegin)*scale)-0.5f);
			}
		}

		public float getVecX(float x, float y){
		// Truncation maps a pixel to its cell; for example x=45 with 20 px cells gives column 2.
		return cells[(int)(x/cellWidth)][(int)(y/cellHeight)].getVecX();
		}
		
		public float getVecY(float x, float y){
		return cells[(int)(x/cellWidth)][(int)(y/cellHeight)].getVecY();
		}
		
		public void drawGrid(){
		noSmooth();
		stroke(128,128);
			for (int i = 0; i < numOfCellX; i++)line(cellWidth * i, 0, cellWidth * i, height);
			
			for (int j = 0; j < numOfCellY; j++)line(0, cellHeight * j, width, cellHeight * j);
		}

		public void drawVector(){
		// With 20 px cells the scale is 1000, so a component of 0.5 draws a 500 px stroke.
		float scale = ((cellWidth + cellHeight) / 2) * 50;

		stroke(255,200);
		smooth();
		
			for (int j = 0; j < numOfCellY; j++)
			for (int i = 0; i < numOfCellX; i++){
			line(i * cellWidth + cellWidth / 2, j * cellHeight + cellHeight / 2,
			i * cellWidth + cellWidth / 2 + cells[i][j].vecX * scale,
			j * cellHeight + cellHeight / 2 + cells[i][j].vecY * scale);
			}
		}
		
		
		public void fillWithValue(float scale){
		noStroke();
		rectMode(CENTER);
			for (int j = 0; j < numOfCellY; j++)
			for (int i = 0; i < numOfCellX; i++){
			// Maps each component from [-0.5,0.5) to a 0–255 channel: vecX drives the first
			// channel and vecY the second.
			fill(255.0f * (cells[i][j].vecX + 0.5f), 255.0f * (cells[i][j].vecY + 0.5f), 0);
			rect(i * cellWidth + cellWidth / 2, j * cellHeight + cellHeight / 2, cellWidth * scale, cellHeight * scale);
			}
		}
	}

///////////////////// Cell //////////////////
	class Cell{
	/**
	 * These hold grid column and row indices, not pixel positions.
	 */
	int posX;
	int posY;
	float vecX;
	float vecY;

		Cell(int posX, int posY, float vecX, float vecY){
		this.posX = posX;
		this.posY = posY;
		this.vecX = vecX;
		this.vecY = vecY;
		}

		public float getVecX(){
		return vecX;
		}
		
		public float getVecY(){
		return vecY;
		}
	}
}
