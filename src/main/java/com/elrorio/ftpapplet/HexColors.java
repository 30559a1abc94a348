/*
 * Turns six-digit hex colour text into a Color.
 */
package com.elrorio.ftpapplet;

import java.awt.Color;

public class HexColors {

    
    public static Color parseHex(String hex) {

		try {
			// Only the first six chars count, and bad input yields null. For example, "FF8000"
			// gives (255,128,0), but "#FF8000" fails on "#F".
			int r = Integer.parseInt(hex.substring(0,2), 16);
			int g = Integer.parseInt(hex.substring(2,4), 16);
			int b = Integer.parseInt(hex.substring(4,6), 16);
			return new Color(r,g,b);
		} catch(Exception e) {
			return null;
		}

    }//parseHex


	private HexColors() {

	}//constructor


}//HexColors
