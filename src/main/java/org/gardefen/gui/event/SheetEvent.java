/*
 * Carries the result of a sheet dialog to listeners: the sheet as source, the file chooser, URI
 * chooser or option pane that was shown, the chosen option code, the value and, for option panes
 * only, an input value.
 */
package org.gardefen.gui.event;

import java.util.EventObject;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.gardefen.gui.JSheet;
import org.gardefen.gui.URIChooser;

/**
 * SheetEvent.
 *
 */
public class SheetEvent extends EventObject {
    /**
     * Holds whichever chooser or pane built the event; the typed getters cast it, so calling one
     * that does not match throws ClassCastException.
     */
    private Object pane;
    private int option;
    private Object value;
    private Object inputValue;
    
    /**
     * Leaves pane, value and inputValue null and option zero.
     */
    public SheetEvent(JSheet source) {
        super(source);
    }
    public SheetEvent(JSheet source, JFileChooser fileChooser, int option, Object value) {
        super(source);
        this.pane = fileChooser;
        this.option = option;
        this.value = value;
    }
    public SheetEvent(JSheet source, URIChooser chooser, int option, Object value) {
        super(source);
        this.pane = chooser;
        this.option = option;
        this.value = value;
    }
    public SheetEvent(JSheet source, JOptionPane optionPane, int option, Object value,Object inputValue) {
        super(source);
        this.pane = optionPane;
        this.option = option;
        this.value = value;
        this.inputValue = inputValue;
    }
    
    public Object getPane() {
        return pane;
    }
    public JFileChooser getFileChooser() {
        return (JFileChooser) pane;
    }
    public URIChooser getChooser() {
        return (URIChooser) pane;
    }
    public JOptionPane getOptionPane() {
        return (JOptionPane) pane;
    }
    public int getOption() {
        return option;
    }
    public Object getValue() {
        return value;
    }
    public Object getInputValue() {
        return inputValue;
    }
}
