/*
 * Holds which liveness actions are enabled, namely blinks, an open mouth and four gaze directions,
 * plus how many actions to request. It renders them as a JSON object string. The no-argument
 * constructor enables every action and asks for 3. The setters store values as given.
 */
package br.com.calrivo.liveness_lib;

public class ActionsConfig {

    private boolean bothEyes;

    private boolean leftEye;

    private boolean rightEye;

    private boolean mouthOpen;

    private boolean lookUp;

    private boolean lookDown;

    private boolean lookLeft;

    private boolean lookRight;

    /**
     * Not checked against how many actions are enabled, so any int, including 0 or a negative
     * number, is kept and serialized.
     */
    private int numberOfActions;

    public ActionsConfig() {
        // Enables all eight actions and requests 3 of them.
        this(true, true, true, true, true, true, true, true, 3);
    }

    public ActionsConfig(boolean bothEyes,
                         boolean leftEye,
                         boolean rightEye,
                         boolean mouthOpen,
                         boolean lookUp,
                         boolean lookDown,
                         boolean lookLeft,
                         boolean lookRight,
                         int numberOfActions) {

        this.bothEyes = bothEyes;
        this.leftEye = leftEye;
        this.rightEye = rightEye;
        this.mouthOpen = mouthOpen;

        this.lookUp = lookUp;
        this.lookDown = lookDown;
        this.lookLeft = lookLeft;
        this.lookRight = lookRight;
        this.numberOfActions = numberOfActions;

    }

    public boolean isBothEyes() {
        return bothEyes;
    }

    public void setBothEyes(boolean bothEyes) {
        this.bothEyes = bothEyes;
    }

    public boolean isLeftEye() {
        return leftEye;
    }

    public void setLeftEye(boolean leftEye) {
        this.leftEye = leftEye;
    }

    public boolean isRightEye() {
        return rightEye;
    }

    public void setRightEye(boolean rightEye) {
        this.rightEye = rightEye;
    }

    public boolean isMouthOpen() {
        return mouthOpen;
    }

    public void setMouthOpen(boolean mouthOpen) {
        this.mouthOpen = mouthOpen;
    }

    public boolean isLookUp() {
        return lookUp;
    }

    public void setLookUp(boolean lookUp) {
        this.lookUp = lookUp;
    }

    public boolean isLookDown() {
        return lookDown;
    }

    public void setLookDown(boolean lookDown) {
        this.lookDown = lookDown;
    }

    public boolean isLookLeft() {
        return lookLeft;
    }

    public void setLookLeft(boolean lookLeft) {
        this.lookLeft = lookLeft;
    }

    public boolean isLookRight() {
        return lookRight;
    }

    public void setLookRight(boolean lookRight) {
        this.lookRight = lookRight;
    }

    public int getNumberOfActions() {
        return numberOfActions;
    }

    public void setNumberOfActions(int numberOfActions) {
        this.numberOfActions = numberOfActions;
    }

    /**
     * Built by string concatenation, so booleans appear as true or false and the count as a plain
     * integer, which needs no escaping. The key for both eyes is "both_eye". The defaults give
     * {"both_eye": true, ..., "number_of_actions": 3 } with a space before the closing brace.
     */
    public String toJson() {
        return "{" +
                "\"both_eye\": " + isBothEyes() +
                ", \"left_eye\": " + isLeftEye() +
                ", \"right_eye\": " + isRightEye() +
                ", \"mouth_open\": " + isMouthOpen() +
                ", \"look_up\": " + isLookUp() +
                ", \"look_down\": " + isLookDown() +
                ", \"look_left\": " + isLookLeft() +
                ", \"look_right\": " + isLookRight() +
                ", \"number_of_actions\": " + getNumberOfActions() + " " +
                "}";
    }

}
