/*
 * Builds a white status panel with two red labels stacked in a one-column table layout. The first
 * label shows the online or offline text, chosen once from the owner SessionController's isOnline
 * at construction, so later changes in state do not update it. The second label shows a fixed
 * navigation text. The three texts come from a static block that XORs each char against a five-key
 * cycle.
 */
package com.elrorio.ftpapplet;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;

import ui.layout.table.FormConstraints;
import ui.layout.table.TableLayout;

public class StatusPanel extends JPanel
{
   /**
    * These initializers can read strings, which is declared below them, because static
    * initialization finishes before any instance is built.
    */
   private String offlineText = strings[2];
   private String onlineText = strings[0];
   private static final String[] strings;
   static 
   {
      // Each entry is built by XOR-ing its chars with a key picked by index mod 5; index 6, for
      // example, takes the second key.
      String [] tempArray = new String[3];
      char[] tempChar=null;
      tempChar = "".toCharArray();
      for(int temp0=0,len=tempChar.length;len>temp0;temp0++){
               switch(temp0%5)
              {
                  case 0 : tempChar[temp0] = (char)(tempChar[temp0] ^ 0x36); break;
                  case 1 : tempChar[temp0] = (char)(tempChar[temp0] ^ 0x1f); break;
                  case 2 : tempChar[temp0] = (char)(tempChar[temp0] ^ 0x3d); break;
                  case 3 : tempChar[temp0] = (char)(tempChar[temp0] ^ 0x54); break;
                  default : tempChar[temp0] = (char)(tempChar[temp0] ^ 0x58);break;
               }
      }
      tempArray[0] = new String(tempChar).intern();

      tempChar = "".toCharArray();
      for(int temp0=0,len=tempChar.length;len>temp0;temp0++){
               switch(temp0%5)
              {
                  case 0 : tempChar[temp0] = (char)(tempChar[temp0] ^ 0x36); break;
                  case 1 : tempChar[temp0] = (char)(tempChar[temp0] ^ 0x1f); break;
                  case 2 : tempChar[temp0] = (char)(tempChar[temp0] ^ 0x3d); break;
                  case 3 : tempChar[temp0] = (char)(tempChar[temp0] ^ 0x54); break;
                  default : tempChar[temp0] = (char)(tempChar[temp0] ^ 0x58);break;
               }
      }
      tempArray[1] = new String(tempChar).intern();

      tempChar = "".toCharArray();
      for(int temp0=0,len=tempChar.length;len>temp0;temp0++){
               switch(temp0%5)
              {
                  case 0 : tempChar[temp0] = (char)(tempChar[temp0] ^ 0x36); break;
                  case 1 : tempChar[temp0] = (char)(tempChar[temp0] ^ 0x1f); break;
                  case 2 : tempChar[temp0] = (char)(tempChar[temp0] ^ 0x3d); break;
                  case 3 : tempChar[temp0] = (char)(tempChar[temp0] ^ 0x54); break;
                  default : tempChar[temp0] = (char)(tempChar[temp0] ^ 0x58);break;
               }
      }
      tempArray[2] = new String(tempChar).intern();

      strings = tempArray;
   }
   SessionController owner;

   public StatusPanel(SessionController owner)
   {
      Color white = new Color(255, 255, 255);
      Color black = new Color(0, 0, 0);
      Color red = new Color(255, 0, 0);
      // The owner must be non-null, because isOnline is called on it further down.
      this.owner = owner; //Save owner

      // One column and two rows, one row for each of the two labels added below.
      int[] cols = {0};
      int[] rows = {0, 0};
      TableLayout tl = new TableLayout(cols, rows);
      FormConstraints cs = new FormConstraints();
      this.setLayout(tl);

      JLabel navigationLabel = null;
      JLabel siteLabel = null;

      // Online status is read only here, so the panel keeps the text it was built with.
      if (owner.isOnline())
      {
         siteLabel = new JLabel(onlineText);
      }
      else
      {
         siteLabel = new JLabel(offlineText);
      }

      navigationLabel = new JLabel(strings[1]);
      this.setBackground(white);
      siteLabel.setForeground(red);
      navigationLabel.setForeground(red);

      // Each label goes into its own cell of the grid, site status first and navigation text
      // second.
      this.add(siteLabel, cs.cell(1,1,""));
      this.add(navigationLabel, cs.cell(2,1,""));

   }
}
