package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class StringUtil {
	/**
	 * 分割字符串
	 * 
	 * @param source
	 *            源字符串
	 * @param separator
	 *            分割字符(串)
	 */
	public static String[] splitString(String source,String separator){
		String[] result=null;
		int startIndex=0;
		int separatorIndex=0;
		Vector pieces=new Vector();

		separatorIndex=source.indexOf(separator);

		// Each separator found closes the piece begun at startIndex. The search resumes just past
		// it, so adjacent separators give empty pieces.
		while(separatorIndex<source.length()&&separatorIndex!=-1) {
			pieces.addElement(source.substring(startIndex,separatorIndex));
			startIndex=separatorIndex+separator.length();
			separatorIndex=source.indexOf(separator,separatorIndex+separator.length());
		}
		pieces.addElement(source.substring(startIndex)); // get this last piece

		result=new String[pieces.size()];
		for(int i=0;i<pieces.size();i++) {
			result[i]=(String)pieces.elementAt(i);
		}
		return result;
	}

	/**
	 * 文本换行
	 */
	public static Vector wrapText(String msg,Font font,int maxsize,String splitter){

		Vector result=new Vector();
		int len=0;
		boolean find=false;

		// Each pass takes one line off the front of msg until nothing is left.
		while(msg.equals("")==false) {

			// Grows the line one character at a time while its pixel width fits maxsize, and takes
			// at least one character. A character equal to splitter ends the line early.
			while(font.substringWidth(msg,0,len+1)<=maxsize||len==0) {
				if(!splitter.equals("")) {
					if(msg.substring(len,len+1).equals(splitter)) {
						len++;
						find=true;
						break;
					}
					else
						find=false;
				}

				len++;
				if(len>=msg.length()) {
					break;
				}
			}

			// When the line ended on splitter, that character is dropped from the output but still
			// consumed from msg.
			if(find) {
				result.addElement(msg.substring(0,len-1));
			}
			else {
				result.addElement(msg.substring(0,len));
			}

			if(len>=msg.length())
				msg="";
			else
				msg=msg.substring(len);

			len=0;
		}

		return result;
	}
}
