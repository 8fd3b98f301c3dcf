/*
 * Static UI toolkit for a 240 by 320 screen: shared tile, map and scroll values, a small system
 * font, a Random, and frame, digit and pie-mask drawing. The frame methods read images that
 * loadImages fills and unloadImages clears, so loadImages must run first. The drawing helpers
 * reset the clip to the whole screen afterwards, dropping any clip the caller had set.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UiFrame{
	public static short tileWidth=24;
	public static short tileHeight=24;
	public static int mapWidth; // 地图像素宽, PlayerData.move 用
	public static int mapHeight;
	public static int offsetX=0;
	public static int offsetY=0;
	
	public static final Font font=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL); // 系统字体
	public static int fontHeight=font.getHeight(); // 字体高度
	
	public static Random random=new Random();
	
	private static Image[] frameImages;
	private static Image frameCornerImage; // 小框图片
	private static Image frameCenterImage; // 框中间填充
	public static Hashtable itemTable; 

	static {
		font.charWidth('字'); // 返回值未使用
	}
	
	/**
	 * 随机排除方法
	 * 
	 * @param except
	 *            表示排除int
	 * @param n
	 *            随机的取值范围,不包括n,即随机一个[0,n)的整数
	 * @return
	 */
	public static int randomExcept(int except,int n){
		// 先随机数
		int result=Math.abs(random.nextInt())%n;
		// n must be positive. A draw equal to except moves to the next value, wrapping: n=4,
		// except=3 gives 0. With n=1 the result is 0 even when except is 0.
		if(result==except){
			result=(except+1)%n;
		}
		return result;
	}
	
	/** 对图片进行裁切(用于绘制图框) */
	private static void drawClipped(Graphics g,int clipx,int clipy,int clipwidth,int clipheight,Image img,int tox,int toy){
		// Lines up image point (tox,toy) with (clipx,clipy), so only a clipwidth by clipheight
		// window of the image is drawn.
		g.setClip(clipx,clipy,clipwidth,clipheight);
		g.drawImage(img,clipx-tox,clipy-toy,Graphics.LEFT|Graphics.TOP);
		g.setClip(0,0,240,320);
	}
	
	/**
	 * img is a horizontal strip of glyphs wOne wide. Digit d is drawn by shifting the strip left
	 * d*wOne under a one-glyph clip. Negative values count no digits and draw nothing.
	 */
	public static final void drawDigits(Graphics g,Image img,int value,int x,int y,int wOne,int hOne,int space,boolean leftToRight){
		int count=0;
		
		if(value==0){
			g.setClip(x,y,wOne,hOne);
			g.drawImage(img,x,y,0);
			g.setClip(0,0,240,320);
			return;
		}
		
		// Digits are stored least significant first: 305 gives count 3 and temp {5,0,3}.
		for(int n=1;value/n>0;n*=10){
			count++;
		}
		int[] temp=new int[count];
		int n=1;
		for(int i=0;value/n>0;n*=10,i++)
			temp[i]=value/n%10;
		
		// When true, the ones digit sits at x and each further digit one glyph left, so x is the
		// rightmost slot. Otherwise the leading digit sits at x and the rest step right.
		if(leftToRight){
			for(int i=0;i<count;i++){
				g.setClip(x,y,wOne,hOne);
				if(temp[i]==0){
					g.drawImage(img,x,y,0);
				}else{
					g.drawImage(img,x-temp[i]*wOne,y,0);
				}
				x-=wOne;
			}
		}else{
			for(int i=count-1;i>=0;i--){
				g.setClip(x,y,wOne,hOne);
				if(temp[i]==0){
					g.drawImage(img,x,y,0);	
				}else{
					g.drawImage(img,x-temp[i]*wOne,y,0);
				}	
				x+=wOne;	
			}
		}
		
		g.setClip(0,0,240,320);
	}
	
	/**显示遮罩层**/
	public static final void drawPieSlice(int x, int y, int width, int height, int startAngle, int arcAngle, boolean showMaskLayer, int anchor, Graphics g){

		g.setClip(0,0,240,320);
		
		g.setColor(0x000000);
		// The 500 by 500 box is centred on (120,160), the screen middle. Its radius of 250 exceeds
		// the 200 pixel centre-to-corner distance, so the black sector reaches the screen edges.
		// Angles are in degrees, counterclockwise from three o'clock.
		g.fillArc(-130, -90, 500, 500, startAngle, arcAngle);//饼状
	}
	
	public static final void drawFrameSmall(int x,int y,int width,int height,Graphics g){
		// Fills whole 8 by 8 cells from the image tile at (8,8), then 3 pixel edge strips, then
		// the corners last over the fill. Width 40 gives 5 columns, edge strips at columns 1 to 3
		// and corners at x and x+32.
		for(int idx=0;idx<width/8;idx++){
			for(int idy=0;idy<height/8;idy++){
				drawClipped(g,x+idx*8,y+idy*8,8,8,frameCornerImage,8,8);
			}
		}
		
		for(int idx=1;idx<width/8-1;idx++){
			drawClipped(g,x+(idx<<3),y,8,3,frameCornerImage,8,0);
			drawClipped(g,x+(idx<<3),y+height-3,8,3,frameCornerImage,8,0);
		}

		for(int idy=1;idy<height/8-1;idy++){
			drawClipped(g,x,y+(idy<<3),3,8,frameCornerImage,0,8);		
			drawClipped(g,x+width-3,y+(idy<<3),3,8,frameCornerImage,0,8);
		}

		// 绘制四个定点
		drawClipped(g,x,y,8,8,frameCornerImage,0,0);
		drawClipped(g,x,y+height-8,8,8,frameCornerImage,0,frameCornerImage.getHeight()-8);
		drawClipped(g,x+width-8,y,8,8,frameCornerImage,frameCornerImage.getWidth()-8,0);
		drawClipped(g,x+width-8,y+height-8,8,8,frameCornerImage,frameCornerImage.getWidth()-8,frameCornerImage.getHeight()-8);
	}
	
	/**绘制大框*/
	public static final void drawFrameLarge(int x,int y,int width,int height,Graphics g){
		// Draws a fixed 190 by 170 box. 18 by 16 ten-pixel tiles from x+6,y+6 form the middle,
		// with 7 pixel edges and 10 pixel corners from frameImages[0].
		for(int idx=0;idx<18;idx++){
			for(int idy=0;idy<16;idy++){
				drawClipped(g,x+6+idx*10,y+6+idy*10,10,10,frameCenterImage,0,0);
			}
		}
		
		for(int idx=1;idx<19;idx++){
			drawClipped(g,x+idx*10,y,10,7,frameImages[0],10,0);
			drawClipped(g,x+idx*10,y+170-9,10,7,frameImages[0],10,0);
		}

		for(int idy=1;idy<16;idy++){
			drawClipped(g,x,y+idy*10,7,10,frameImages[0],0,10);		
			drawClipped(g,x+190-9,y+idy*10,7,10,frameImages[0],0,10);
		}
		
		// 绘制四个定点
		drawClipped(g,x,y,10,10,frameImages[0],0,0);
		drawClipped(g,x,y+170-10,10,10,frameImages[0],0,frameImages[0].getHeight()-10);
		drawClipped(g,x+190-10,y,10,10,frameImages[0],frameImages[0].getWidth()-10,0);
		drawClipped(g,x+190-10,y+170-10,10,10,frameImages[0],frameImages[0].getWidth()-10,frameImages[0].getHeight()-10);
	}
	
	/**绘制中框*/
	public static final void drawFrameMedium(int x,int y,int width,int height,Graphics g){
		// A fixed 96 by 36 box from frameImages[1]: a 90 by 30 fill from x+4,y+4, 5 pixel edges
		// with one side segment at y+12, and 12 pixel corners.
		for(int idx=0;idx<9;idx++){
			for(int idy=0;idy<3;idy++){
				drawClipped(g,x+4+idx*10,y+4+idy*10,10,10,frameCenterImage,0,0);
			}
		}
		
		for(int idx=1;idx<7;idx++){
			drawClipped(g,x+idx*12,y,12,5,frameImages[1],12,0);
			drawClipped(g,x+idx*12,y+36-7,12,5,frameImages[1],12,0);
		}

		for(int idy=1;idy<2;idy++){
			drawClipped(g,x,y+idy*12,5,12,frameImages[1],0,12);		
			drawClipped(g,x+96-7,y+idy*12,5,12,frameImages[1],0,12);
		}
		
		// 绘制四个定点
		drawClipped(g,x,y,12,12,frameImages[1],0,0);
		drawClipped(g,x,y+36-12,12,12,frameImages[1],0,frameImages[1].getHeight()-12);
		drawClipped(g,x+96-12,y,12,12,frameImages[1],frameImages[1].getWidth()-12,0);
		drawClipped(g,x+96-12,y+36-12,12,12,frameImages[1],frameImages[1].getWidth()-12,frameImages[1].getHeight()-12);
	}
	
	/**绘制可变尺寸的框*/
	public static final void drawFrameTen(int x, int y, int w, int h, Graphics g,int sign){
		// Works in 10 pixel units. For w a multiple of 10, the last top and bottom strip sits
		// where the corner drawn afterwards covers it.
		for(int idx=0;idx<w/10;idx++){
			for(int idy=0;idy<h/10;idy++){
				drawClipped(g,x+idx*10,y+idy*10,10,10,frameImages[3],10,10);
			}
		}
		
		for(int idx=1;idx<w/10;idx++){
			drawClipped(g,x+idx*10,y,10,3,frameImages[3],10,0);
			drawClipped(g,x+idx*10,y+h-3,10,3,frameImages[3],10,0);
		}

		for(int idy=1;idy<h/10-1;idy++){
			drawClipped(g,x,y+idy*10,3,10,frameImages[3],0,10);		
			drawClipped(g,x+w-3,y+idy*10,3,10,frameImages[3],0,10);
		}

		// 绘制四个定点
		drawClipped(g,x,y,10,10,frameImages[3],0,0);
		drawClipped(g,x,y+h-10,10,10,frameImages[3],0,frameImages[3].getHeight()-10);
		drawClipped(g,x+w-10,y,10,10,frameImages[3],frameImages[3].getWidth()-10,0);
		drawClipped(g,x+w-10,y+h-10,10,10,frameImages[3],frameImages[3].getWidth()-10,frameImages[3].getHeight()-10);
	}
	
	/**初始化图片**/
	public static final void loadImages(){
		try{
			if(frameCornerImage==null){
				frameCornerImage=Image.createImage("/gongyong/kuang.png");
			}
			// If one image fails, later entries stay null while the array exists, so later calls
			// do not retry them.
			if(frameImages==null){
				frameImages=new Image[6];
				for(int idx=0; idx<6; idx++){
					frameImages[idx]=Image.createImage("/menu/kuang"+idx+".png");
				}
			}
			if(frameCenterImage==null){
				frameCenterImage=Image.createImage("/menu/zhongjian.png");
			}
		} catch(Exception e){
			System.out.println("Unit1-->loadRes()");
			e.printStackTrace();
		}
	}
	
	/** 卸载图片 */
	public static final void unloadImages(){
		// Clearing the references makes the next loadImages call reload every image.
		frameCornerImage=null;
		if(frameImages!=null){
			for(int idx=0; idx<6; idx++){
				if(frameImages[idx]!=null){
					frameImages[idx]=null;
				}
			}
			frameImages=null;
		}
		frameCenterImage=null;
	}
}
