package com.renvatro.android.smartpanicsNG.features.home.fragments.alarms;

import androidx.annotation.DrawableRes;

/**
 * One home alarm button. estado is its state (0 hidden, 1 shown, 2 dimmed); type says what a
 * press does: 0 raise the alarm, 1 call telephone, 2 open url, 3 one-time alert with code,
 * 4 open the screen whose id is actividad.
 */
public class AlarmaModel {

    private int id;
    private String text;
    private int resource;
    private int color;
    private int estado;
    private String imageUrl;
    private int type;
    private String telephone;
    private String url;
    private String code;
    private String actividad;

    public AlarmaModel(int id, String text, @DrawableRes int resource, int color, int estado, String imageUrl,
                       int type, String telephone, String url, String code, String actividad) {
        this.id = id;
        this.text = text;
        this.resource = resource;
        this.color = color;
        this.estado = estado;
        this.imageUrl = imageUrl;
        this.type = type;
        this.telephone = telephone;
        this.url = url;
        this.code = code;
        this.actividad = actividad;
    }

    /**
     * A button that only raises its alarm.
     */
    public AlarmaModel(int id, String text, @DrawableRes int resource, int color, int estado, String imageUrl) {
        this(id, text, resource, color, estado, imageUrl, 0, "", "", "", "");
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public int getResource() {
        return resource;
    }

    public int getColor() {
        return color;
    }

    public int getEstado() {
        return estado;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getType() {
        return type;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getUrl() {
        return url;
    }

    public String getCode() {
        return code;
    }

    /**
     * The screen id as a number; -1 when actividad is missing, empty or not a number.
     */
    public int getActividadInt() {
        try {
            return Integer.parseInt(actividad);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
