/*
 * Wraps a list of PenStroke and flattens it into one text string of scaled pen coordinates.
 */
package com.zenvavia.aiwriter.model.jbean;

import com.zenvavia.lib.pen.model.PenDot;
import com.zenvavia.lib.pen.model.PenStroke;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StrokeList implements Serializable {
    private ArrayList<PenStroke> strokes;


    public ArrayList<PenStroke> getStrokes() {
        return strokes;
    }

    /**
     * Each dot becomes x*100 and y*100 separated by a space, with dots joined by commas and
     * strokes by semicolons. For example, dots (0.5,0.25) and (1,2), then (3,4), give "50 25,100
     * 200;300 400", with the numbers written as Java prints the products. Null strokes are
     * skipped. An empty stroke deletes the previous semicolon and appends it again, so it adds
     * nothing. strokes must be set before this is called.
     */
    public String getPointStr(){
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < strokes.size(); i++) {
            PenStroke stroke = strokes.get(i);
            if (stroke != null) {
                List<PenDot> penDotList = stroke.getList();
                for (int j = 0; j < penDotList.size(); j++) {
                    stringBuffer.append(penDotList.get(j).getX()*100).append(" ").append(penDotList.get(j).getY()*100).append(",");
                }
                if (stringBuffer.length()>0){
                    stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                    stringBuffer.append(";");
                }
            }
        }
        if (stringBuffer.length()>0){
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        }
        return stringBuffer.toString();
    }

    public void setStrokes(ArrayList<PenStroke> strokes) {
        this.strokes = strokes;
    }
}
