/*
 * A mutable record of one editor component: position, size, rotation, scale, image name or URI,
 * several text fields and integer attributes. Each value is set and read through plain accessors
 * with no validation. toString renders all of it as the source text of a ComponentInfo constructor
 * call.
 */
package app.editor;

import android.net.Uri;

public class ComponentInfo {
  private float posX;

  private float posY;

  private int width;

  private int height;

  private float rotation;

  private float scale;

  private String imageName;

  /**
   * The text fields start as empty strings, while imageName and tagValue start null.
   */
  private String text = "";

  private int flags;

  private int layer;

  private int type;

  /**
   * These four fields can only be set through their setters, and toString prints them in the order
   * variant, priority, order, zIndex.
   */
  int variant;
  int priority;
  int order;
  int zIndex;

  int index = 0;

  private String label = "";

  private String tagValue;

  private int state;

  private String description = "";
  private String subtitle = "";
  private String footer = "";
  /**
   * imageUri does not appear in toString's output.
   */
  private Uri imageUri;

  public float getPosX() {
    return this.posX;
  }

  public float getPosY() {
    return this.posY;
  }

  public int getHeight() {
    return this.height;
  }

  public int getWidth() {
    return this.width;
  }

  public float getScale() {
    return this.scale;
  }

  public String getImageName() {
    return this.imageName;
  }

  public Uri getImageUri() {
    return this.imageUri;
  }

  public float getRotation() {
    return this.rotation;
  }

  public String getText() {
    return this.text;
  }

  public int getLayer() {
    return this.layer;
  }

  public int getType() {
    return this.type;
  }

  public String getLabel() {
    return this.label;
  }

  public String getTagValue() {
    return this.tagValue;
  }

  public int getState() {
    return this.state;
  }

  public String getDescription() {
    return this.description;
  }

  public String getSubtitle() {
    return this.subtitle;
  }

  public void setPosX(float posX) {
    this.posX = posX;
  }

  public void setPosY(float posY) {
    this.posY = posY;
  }

  public void setWidth(int width) {
    this.width = width;
  }

  public void setHeight(int height) {
    this.height = height;
  }

  public void setScale(float scale) {
    this.scale = scale;
  }

  public void setRotation(float rotation) {
    this.rotation = rotation;
  }

  public void setImageName(String imageName) {
    this.imageName = imageName;
  }

  public void setImageUri(Uri uri) {
    this.imageUri = uri;
  }

  /**
   * Stores the value as given, so setText(null) makes toString print "null" between the quotes.
   */
  public void setText(String text) {
    this.text = text;
  }

  public void setLayer(int layer) {
    this.layer = layer;
  }

  public void setType(int type) {
    this.type = type;
  }

  public void setVariant(int variant) {
    this.variant = variant;
  }

  public void setPriority(int priority) {
    this.priority = priority;
  }

  public void setOrder(int order) {
    this.order = order;
  }

  public void setZIndex(int zIndex) {
    this.zIndex = zIndex;
  }

  public void setIndex(int index) {
    this.index = index;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public void setTagValue(String tagValue) {
    this.tagValue = tagValue;
  }

  public void setState(int state) {
    this.state = state;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setSubtitle(String subtitle) {
    this.subtitle = subtitle;
  }

  public void setFooter(String footer) {
    this.footer = footer;
  }

  /**
   * Float fields get an f suffix and ints print bare: posX 12.5 gives Constants.getNewX(12.5f) and
   * width 100 gives Constants.getNewWidth(100). index is printed after state.
   */
  @Override
  public String toString() {
    // Strings go between double quotes unchanged, so a null imageName or tagValue prints as
    // "null". Only the posX, posY, width and height values are wrapped in Constants calls. The
    // output always ends with two null arguments.
    return "new ComponentInfo(templateId, Constants.getNewX("
        + this.posX
        + "f), Constants.getNewY("
        + this.posY
        + "f), Constants.getNewWidth("
        + this.width
        + "), Constants.getNewHeight("
        + this.height
        + "), "
        + this.rotation
        + "f, "
        + this.scale
        + "f, \""
        + this.imageName
        + "\", \""
        + this.text
        + "\", "
        + this.flags
        + ", "
        + this.layer
        + ", "
        + this.type
        + ", "
        + this.variant
        + ", "
        + this.priority
        + ", "
        + this.order
        + ", "
        + this.zIndex
        + ", \""
        + this.label
        + "\", \""
        + this.tagValue
        + "\", "
        + this.state
        + ", "
        + this.index
        + ", \""
        + this.description
        + "\", \""
        + this.subtitle
        + "\", \""
        + this.footer
        + "\", null, null)";
  }
}
