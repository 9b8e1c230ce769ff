package unnamed;

import com.daimajia.androidanimations.library.Techniques;

/** An animation the slideshow can play on each photo: its name and YoYo technique. */
public class AnimationItem {
    private final String name;
    private final Techniques technique;

    public AnimationItem(String name, Techniques technique) {
        this.name = name;
        this.technique = technique;
    }

    public String getName() {
        return name;
    }

    public Techniques getTechnique() {
        return technique;
    }
}
