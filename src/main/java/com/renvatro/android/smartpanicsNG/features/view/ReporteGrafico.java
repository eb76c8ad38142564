/*
 * Draws a weekly opening-hours chart: a grid whose first column holds day names and whose eight
 * other columns each cover three hours of the day, with green bars marking each schedule's open
 * period. The constructor turns each AwccHorario into a HorarioHelper that holds its opening and
 * closing times as fractional hours, then initializeView sets up the paints, row height, text
 * height and day labels. onMeasure fixes the view size, and onDraw paints background, bars and
 * grid in that order, each step recomputing the shared columnWidth from the canvas width.
 */
package com.renvatro.android.smartpanicsNG.features.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.awcc.AwccHorario;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ReporteGrafico extends View {
    //Cuantas columnas va a tener
    private final int NUMBER_OF_COLUMNS = 9;
    /**
     * One header row for the hour labels plus seven day rows.
     */
    private final int NUMBER_OF_ROWS = 8;
    /**
     * Height in pixels of a capital A at the label size, used to center text vertically within a
     * row.
     */
    private int textHeight;
    int rowHeight; //Alto de las filas
    int columnWidth; //Ancho de las columnas
    int barHeight;
    private Paint backPaint;
    private Paint barPaint;
    private Paint textPaint;
    private Paint linesPaint;
    private Paint verticalDivisionLinesPaint;

    private List<HorarioHelper> horarios = new ArrayList<>();
    private String[] days;

    public ReporteGrafico(Context context, List<AwccHorario> horarios) {
        super(context);
        // Times are parsed once here, so a malformed hour string fails while the view is built
        // rather than while it is drawn.
        for (AwccHorario horario: horarios){
            this.horarios.add(new HorarioHelper(horario));
        }
        initializeView(context);
    }

    private static class HorarioHelper{
        float horaInicio;
        float horaFin;
        AwccHorario horario;

        private float stringToFloatHour(String strHour){
            String[] timeparts = strHour.split(":");
            // Converts "H:M" to hours as a float, e.g. "13:45" gives 13 + 45/60 = 13.75; a string
            // without a colon or with non-numeric parts throws.
            return Integer.parseInt(timeparts[0])+Integer.parseInt(timeparts[1])/60f;
        }

        public HorarioHelper(AwccHorario horario) {
            this.horario = horario;
            horaInicio = stringToFloatHour(horario.getHoraApertura());
            horaFin = stringToFloatHour(horario.getHoraCierre());
        }

        public float getHoraInicio() {
            return horaInicio;
        }

        public float getHoraFin() {
            return horaFin;
        }

        public AwccHorario getHorario() {
            return horario;
        }
    }

    private void initializeView(Context context){
        //Scaled pixels para que se vea igual en todos los dipositivos

        rowHeight= this.getScaled(20);
        backPaint=new Paint();
        backPaint.setStyle(Paint.Style.FILL);
        backPaint.setColor(Color.WHITE);
        backPaint.setAntiAlias(true);

        barPaint = new Paint();
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setColor(ContextCompat.getColor(context,R.color.horarioGreen));
        barPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(this.getScaled(10));
        textPaint.setAntiAlias(true);

        // Measured after the text size is set so the height matches the drawn labels.
        Rect bounds = new Rect();
        textPaint.getTextBounds("A",0,1,bounds);
        textHeight = bounds.height();

        verticalDivisionLinesPaint= new Paint();
        verticalDivisionLinesPaint.setStyle(Paint.Style.FILL);
        verticalDivisionLinesPaint.setColor(Color.BLACK);
        verticalDivisionLinesPaint.setAntiAlias(true);

        linesPaint=new Paint();
        linesPaint.setStyle(Paint.Style.FILL);
        linesPaint.setColor(Color.BLACK);
        linesPaint.setAntiAlias(true);

        // Index 0 is Sunday; drawTable puts days[k] in row k+1.
        days = new String[7];
        days[0] = context.getString(R.string.sunday);
        days[1] = context.getString(R.string.monday);
        days[2] = context.getString(R.string.tuesday);
        days[3] = context.getString(R.string.wednesday);
        days[4] = context.getString(R.string.thursday);
        days[5] = context.getString(R.string.friday);
        days[6] = context.getString(R.string.saturday);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //set the measured dimension by calling setMeasuredDimension()
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Rounds the width down to a multiple of nine so every column gets the same whole-pixel
        // width, e.g. 1000 becomes 999 and each column is 111 pixels; the height is always eight
        // rows.
        int viewWidth = width - width % NUMBER_OF_COLUMNS;
        int viewHeight = rowHeight * NUMBER_OF_ROWS;
        setMeasuredDimension(viewWidth, viewHeight);
    }

    private void drawTable(Canvas canvas){
        int height = canvas.getHeight();
        int width = canvas.getWidth();
        columnWidth = width/NUMBER_OF_COLUMNS;
        int separacion = getScaled(4);

        for(int i =0; i < NUMBER_OF_COLUMNS; i++){
            float x= i*columnWidth;
            canvas.drawLine(x,0,x,height,linesPaint);
            if(i>0) {
                // Column i (from 1) starts at hour (i-1)*3, so labels run from 00:00 to 21:00; a
                // baseline at half a row plus half the text height centers the text in the header
                // row.
                canvas.drawText(String.format(Locale.US, "%02d:00", (i - 1) * 3), x + separacion / 2, rowHeight / 2 + textHeight / 2, textPaint);
                // Two extra lines split each three-hour column into thirds, one per hour, starting
                // below the header row.
                for(int j=1;j<3;j++) {
                    float xx = x + (columnWidth/3) * j;
                    canvas.drawLine(xx, rowHeight, xx, height, verticalDivisionLinesPaint);
                }
            }
        }
        for(int i = 0;i < NUMBER_OF_ROWS;i++){
            float y = i*rowHeight;
            canvas.drawLine(0,y,width,y,linesPaint);
            // Row 0 is the header, so row i shows days[i-1].
            if(i>0 && i-1 < days.length) {
                canvas.drawText(days[i - 1], separacion, y + rowHeight / 2 + textHeight / 2, textPaint);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Bars are painted before the grid so the lines and labels stay visible on top of them.
        drawBackground(canvas);
        drawBars(canvas);
        drawTable(canvas);
    }

    private void drawBackground(Canvas canvas){
        int height = canvas.getHeight();
        int width = canvas.getWidth();
        columnWidth = width/NUMBER_OF_COLUMNS;
        canvas.drawRect(0,0,width,height,backPaint);
    }

    private void drawBars(Canvas canvas){
        int width = canvas.getWidth();
        columnWidth = width/NUMBER_OF_COLUMNS;
        // Each third of a column is one hour.
        float cellPerHour = columnWidth/3f;
        for(HorarioHelper horarioHelper : horarios){
            // A schedule covers the rows from its opening day to its closing day; a day value d
            // lands in row d, whose label is days[d-1].
            for(int i = horarioHelper.getHorario().getDiaApertura(); i<=horarioHelper.getHorario().getDiaCierre(); i++){
                float y = i*rowHeight;
                // The bar starts at the opening time only on the opening day and ends at the
                // closing time only on the closing day; other rows start at the first hour column
                // and end at columnWidth + width, past the canvas edge. E.g. width 900 gives
                // columnWidth 100, so opening at 07:30 starts at 100 + round(7.5 * 33.33) = 350.
                canvas.drawRect(columnWidth + (i == horarioHelper.getHorario().getDiaApertura() ? Math.round(horarioHelper.getHoraInicio()*cellPerHour):0), y, columnWidth + (i == horarioHelper.getHorario().getDiaCierre() ? Math.round(horarioHelper.getHoraFin()*cellPerHour):width), y+rowHeight, barPaint);
            }
        }
    }

    /**
     * Converts density-independent pixels to pixels with rounding, e.g. 20 at density 2.75 gives
     * (int)(55.5) = 55.
     */
    int getScaled(int pixel){
        float scale= RenvaTroApplication.getAppContext().getResources().getDisplayMetrics().density;
        return (int)( pixel*scale+0.5f );
    }
}
