/*
 * Static helpers for reading a text resource, removing block comments, testing rectangle overlap
 * and copying a Level. The private instance exists only so readResource has a Class to resolve
 * resource paths against.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class GameUtil {
	private static final GameUtil instance=new GameUtil();

	private GameUtil(){
	}

	/**
	 * 读取资源文件为字符串
	 */
	public final static String readResource(String path){
		InputStream is=null;
		try {
			is=instance.getClass().getResourceAsStream(path);
			ByteArrayOutputStream out=new ByteArrayOutputStream();
			byte[] data=new byte[1024];
			int count;
			// Reads 1024-byte chunks until read returns -1. Bytes are decoded as UTF-8 only after
			// all are collected, so a character split across chunks still decodes.
			while((count=is.read(data))>0)
				out.write(data,0,count);
			is.close();

			return new String(out.toByteArray(),"UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} catch (NullPointerException e) {
			return "";
		}
	}

	/**
	 * 去除 /* *&#47; 形式的注释
	 */
	public final static String stripComments(String str){ 
		final String start_token="/*"; 
		final String end_token="*/"; 
		if(str==null||str.length()==0) 
			return null; 
		int start=str.indexOf(start_token,0); 
		if(start<0) 
			return str; 
		StringBuffer sb=new StringBuffer(); 
		sb.append(str.substring(0,start)); 
		int end=0; 
		while(start<str.length()&&start>=0) { 
			end=str.indexOf(end_token,start+end_token.length()); 
			if(end<0) 
				break; 
			start=str.indexOf(start_token,end+1); 
			if(start>end) 
				sb.append(str.substring(end+end_token.length(),start)); 
		} 

		if((start<0)&&(end+end_token.length()<str.length())) 
			sb.append(str.substring((end+end_token.length()))); 

		return sb.toString(); 
	} 
	
	/**
	 * 碰撞检测
	 */
	public static final boolean rectsOverlap(int x1,int y1,int w1,int h1,int x2,int y2,int w2,int h2){
		// Edges are inclusive, so touching rectangles overlap: x1=0, w1=10, x2=10 gives true.
		if(y2+h2>=y1&&y2<=y1+h1&&x2+w2>=x1&&x2<=x1+w1)
			return true;
		else
			return false;
	}

	public static Level copyPlayer(Level original) {
		Level result=new Level();

		result.lives=original.lives;
		result.type=original.type;
		result.spawnCount=original.spawnCount;
		result.bullets=original.bullets;
		result.items=original.items;
		result.walls=original.walls;
		result.doors=original.doors;
		result.npcs=original.npcs;
		result.effects=original.effects;
		result.flags=original.flags;
		result.triggers=original.triggers;
		result.player=new AnimatedSprite(original.player);
		// The other fields are plain assignments, so their references are shared with original.
		// The frame is spawnCount when it is a valid index, else 0; spawnCount 5 with 4 frames
		// gives 0.
		if(result.spawnCount>=0&&result.spawnCount<=result.player.getFrameCount()-1) {
			result.player.setFrame(result.spawnCount);
		}else {
			result.player.setFrame(0);
		}
		result.talkLines=original.talkLines;
		result.timer=original.timer;
		result.tileWidth=original.tileWidth;
		result.tileHeight=original.tileHeight;
		result.difficulty=original.difficulty;
		result.checkpoint=original.checkpoint;
		result.score=original.score;
		result.stage=original.stage;
		result.mapWidth=original.mapWidth;
		result.mapHeight=original.mapHeight;
		return result;
	}

}
