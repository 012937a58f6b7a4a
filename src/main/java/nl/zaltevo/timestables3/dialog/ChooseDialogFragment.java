/*
 * Presents four answer buttons in a dialog fragment and reports the tapped answer to the hosting
 * activity through TaskCallbacks. The host pushes answers with set and a look with setDesign. The
 * answers are kept in mAnswers and shown by setLabels only once onCreateView has found the views.
 * onViewCreated applies them together with shuffled button and support images and random offsets
 * for the support images. The answers and the design id survive recreation through the
 * saved-instance bundle, and each button's tag holds its answer, so a click reports the tag rather
 * than the visible text.
 */
package nl.zaltevo.timestables3.dialog;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Random;

import nl.zaltevo.timestables.R;
import nl.zaltevo.timestables3.misc.Misc;
import nl.zaltevo.timestables3.model.ChoiceButtonDesign;
import nl.zaltevo.timestables3.model.GameDesign;

public class ChooseDialogFragment extends DialogFragment 
{

    /**
     * Must be implemented by the hosting activity, because onAttach casts the activity to it.
     */
    public interface TaskCallbacks
    {
        public void onAnswer(String answer);
    }

    /**
     * Bundle keys for the four answers and the current design id; they are written in
     * onSaveInstanceState and read back in onCreate.
     */
    public static final String KEY_ANSWERS = "answers";
    private static final String KEY_DESIGN_ID = "current_design_id";
    /**
     * Placeholder answers until set is called; setLabels reads indices 0 to 3, so any replacement
     * needs at least four entries.
     */
    private String[] mAnswers =
        {
            "?", "!", "!", "?"
        };
    private String input = "";
    private TaskCallbacks mCallbacks;
    
    // design info
    private GameDesign mCurrentGameDesign;

    private Button mBtnChoice1;
    private TextView mTvChoice1;
    private Button mBtnChoice2;
    private TextView mTvChoice2;
    private Button mBtnChoice3;
    private TextView mTvChoice3;
    private Button mBtnChoice4;
    private TextView mTvChoice4;
    private ImageView mVwSupport1;
    private ImageView mVwSupport2;
    private ImageView mVwSupport3;
    private ImageView mVwSupport4;

    @SuppressWarnings("deprecation")
	@Override
    public void onActivityCreated(Bundle savedInstanceState) 
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Throws ClassCastException if the activity does not implement TaskCallbacks; onDetach
        // clears it again so no answer reaches a detached activity.
        mCallbacks = (TaskCallbacks) activity;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // On recreation the saved answers and design replace the defaults before the views are
        // built, so onViewCreated shows the same answers and look.
        if (savedInstanceState != null)
        {
            mAnswers = savedInstanceState.getStringArray(KEY_ANSWERS);
            final int designId = savedInstanceState.getInt(KEY_DESIGN_ID);
            mCurrentGameDesign = GameDesign.GetById(designId);
        }
	    // Removes the dialog title bar and applies the app's dialog theme; setStyle has to run
	    // before the dialog itself is created.
	    setStyle(STYLE_NO_TITLE, R.style.DialogTheme);
    }

    @SuppressWarnings("deprecation")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        final View v = inflater.inflate(R.layout.chose_dialog, container, false);
        this.mBtnChoice1 = (Button)v.findViewById(R.id.btnChoice1);
        this.mTvChoice1 = (TextView)v.findViewById(R.id.txtChoice1);

        this.mBtnChoice2 = (Button)v.findViewById(R.id.btnChoice2);
        this.mTvChoice2 = (TextView)v.findViewById(R.id.txtChoice2);

        this.mBtnChoice3 = (Button)v.findViewById(R.id.btnChoice3);
        this.mTvChoice3 = (TextView)v.findViewById(R.id.txtChoice3);

        this.mBtnChoice4 = (Button)v.findViewById(R.id.btnChoice4);
        this.mTvChoice4 = (TextView)v.findViewById(R.id.txtChoice4);

        this.mBtnChoice1.setOnClickListener(new ChooseButtons());
        this.mBtnChoice2.setOnClickListener(new ChooseButtons());
        this.mBtnChoice3.setOnClickListener(new ChooseButtons());
        this.mBtnChoice4.setOnClickListener(new ChooseButtons());
        this.mVwSupport1 = 
            (ImageView)v.findViewById(R.id.vwSupport1);
        this.mVwSupport2 =
            (ImageView)v.findViewById(R.id.vwSupport2);
        this.mVwSupport3 = 
            (ImageView)v.findViewById(R.id.vwSupport3);
        this.mVwSupport4 = 
            (ImageView)v.findViewById(R.id.vwSupport4);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Each support image is lowered by a random number of steps; the 10 sets both the step
        // count and the divisor of the image width.
        dispositionRandom(10, this.mVwSupport1);
        dispositionRandom(10, this.mVwSupport2);
        dispositionRandom(10, this.mVwSupport3);
        dispositionRandom(10, this.mVwSupport4);
        // Button images come before the labels because setButtonImages may also apply the design's
        // text colour.
        setButtonImages();
        setSupportImages();
        // getStringArray yields null when the restored bundle lacks the answers key, and then no
        // labels are set.
        if (mAnswers != null)
           setLabels(mAnswers);

    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putStringArray(KEY_ANSWERS, this.mAnswers);
        // Without a design no id is written, and onCreate then reads the bundle's default of 0.
        if (mCurrentGameDesign != null)
            outState.putInt(KEY_DESIGN_ID, mCurrentGameDesign.id);
        super.onSaveInstanceState(outState);
    }

    /**
     * Null keeps the previous answers. Before onCreateView the buttons are still null, so the
     * answers are only stored and onViewCreated shows them later.
     */
    public void set(final String[] answers)
    {
        if (answers != null)
            this.mAnswers = answers;
        if (mBtnChoice1 != null)
            setLabels(this.mAnswers);
    }

    /**
     * Blanks all four labels and tags; a tap afterwards reports an empty string, since the tag is
     * empty rather than null.
     */
    public void clear() 
    {
        input = "";
        setLabels(new String[]
            {
                "", "", "", ""
            });    
    }

    /**
     * Clears only the button texts; the tags stay, so taps still report the answers while the
     * labels are hidden.
     */
    public void startAntwAnims()
    {
        if (this.mBtnChoice1 != null)
            this.mBtnChoice1.setText("");
        if (this.mBtnChoice2 != null)
            this.mBtnChoice2.setText("");
        if (this.mBtnChoice3 != null)
            this.mBtnChoice3.setText("");
        if (this.mBtnChoice4 != null)
            this.mBtnChoice4.setText("");
    }

    /**
     * Apply one of the design templates for buttons.
     * @param gameDesign
     */
    public void setDesign(GameDesign gameDesign)
    {
        // Only stored: it takes effect the next time onViewCreated runs, so a design set after the
        // view exists leaves the current buttons as they are.
        this.mCurrentGameDesign = gameDesign;
    }

    /**
     * Apply a design or just choose a default one
     */
    private void setButtonImages()
    {
        int[] buttonSkins;
        
        // User design?
        if (this.mCurrentGameDesign != null 
            && mCurrentGameDesign.choiceButtons != null)
        {
            final ChoiceButtonDesign design = mCurrentGameDesign.choiceButtons;
            setLabelColors(design.answerTextColor);
            buttonSkins = design.choiceImages;
        }
        else 
        {
            // default 
            buttonSkins = new int[]
                { 
                     R.drawable.support1, R.drawable.support2, 
                     R.drawable.support3, R.drawable.support4, 
                     R.drawable.support5 
                };
        }
        // Takes the first four entries after shuffling, with index i % L wrapping for short
        // arrays, e.g. L = 2 gives skins 0, 1, 0, 1; an empty array makes % throw
        // ArithmeticException.
        final int L = buttonSkins.length;
        Misc.ShuffleIntArray(buttonSkins);
        this.mBtnChoice1.setBackgroundResource(buttonSkins[0 % L]);
        this.mBtnChoice2.setBackgroundResource(buttonSkins[1 % L]);
        this.mBtnChoice3.setBackgroundResource(buttonSkins[2 % L]);
        this.mBtnChoice4.setBackgroundResource(buttonSkins[3 % L]);
    }

    /**
     * Apply a design or just choose a default one
     */
    private void setSupportImages()
    {
        int[] supports;
        
        // User design?
        if (this.mCurrentGameDesign != null 
            && mCurrentGameDesign.choiceButtons != null
            && mCurrentGameDesign.choiceButtons.supportImages != null)
        {
            final ChoiceButtonDesign design = mCurrentGameDesign.choiceButtons;
            supports = design.supportImages;
        }
        else 
        {
            // default 
            supports = new int[]
                { 
                     R.drawable.support1, R.drawable.support2, 
                     R.drawable.support3, R.drawable.support4, 
                     R.drawable.support5 
                };
        }
        final int L = supports.length;
        // Shuffled separately from the button skins, so a support image need not match the button
        // above it.
        Misc.ShuffleIntArray(supports);
        this.mVwSupport1.setImageResource(supports[0 % L]);
        this.mVwSupport2.setImageResource(supports[1 % L]);
        this.mVwSupport3.setImageResource(supports[2 % L]);
        this.mVwSupport4.setImageResource(supports[3 % L]);
    }

    private void setLabelColors(int answerTextColor)
    {
        ColorStateList col;
        // Any failure, such as an id that is not a colour state list, is swallowed and leaves the
        // layout's own colours.
        try
        {
            // From Android M the colour state list is parsed from its XML resource with the
            // current theme; older versions use the theme-less resource lookup.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                XmlResourceParser xrp = getResources().getXml(answerTextColor);
                col = ColorStateList.createFromXml(getResources(), xrp, getContext().getTheme());
            }
            else
            {
                col = getActivity().getResources().getColorStateList(answerTextColor);
            }
            mTvChoice1.setTextColor(col);
            mTvChoice2.setTextColor(col);
            mTvChoice3.setTextColor(col);
            mTvChoice4.setTextColor(col);
            mBtnChoice1.setTextColor(col);
            mBtnChoice2.setTextColor(col);
            mBtnChoice3.setTextColor(col);
            mBtnChoice4.setTextColor(col);
        }
        catch (Exception e) { }
    }

    private void setLabels(final String[] answers) 
    {
        // Returns while the views do not exist yet; otherwise answers must hold at least four
        // entries.
        if (mTvChoice1 == null)
            return;
        // Each slot stops its running animation, stores the answer as the button tag that clicks
        // report, and hides its text view with selection cleared.
        mTvChoice1.clearAnimation();
        mBtnChoice1.setTag(answers[0]);
        mBtnChoice1.setText(answers[0]);
        mTvChoice1.setText(answers[0]);
        mTvChoice1.setVisibility(View.INVISIBLE);
        mTvChoice1.setSelected(false);
        
        mTvChoice2.clearAnimation();
        mBtnChoice2.setTag(answers[1]);
        mBtnChoice2.setText(answers[1]);
        mTvChoice2.setText(answers[1]);
        mTvChoice2.setVisibility(View.INVISIBLE);
        mTvChoice2.setSelected(false);
        
        mTvChoice3.clearAnimation();
        mBtnChoice3.setTag(answers[2]);
        mBtnChoice3.setText(answers[2]);
        mTvChoice3.setText(answers[2]);
        mTvChoice3.setVisibility(View.INVISIBLE);
        mTvChoice3.setSelected(false);
        
        mTvChoice4.clearAnimation();
        mBtnChoice4.setTag(answers[3]);
        mBtnChoice4.setText(answers[3]);
        mTvChoice4.setText(answers[3]);
        mTvChoice4.setVisibility(View.INVISIBLE);
        mTvChoice4.setSelected(false);
    }


    private void dispositionRandom(int r, View vw) 
    {
        // Factor for the view's existing left margin; the default 1 leaves the layout's margin
        // unchanged.
        int xdisposition = 1;
        if (this.mCurrentGameDesign != null 
            && mCurrentGameDesign.choiceButtons != null)
        {
            xdisposition = mCurrentGameDesign.choiceButtons.xdisposition;
        }
        final Random random = new Random();
        final RelativeLayout.LayoutParams layoutParams =
            (RelativeLayout.LayoutParams) vw.getLayoutParams();
        // Step is a quarter of width / r: for width 200 and r 10, m = 5, so the bottom margin
        // becomes a random 0, 5, …, 45 pixels, applied as a negative value. MATCH_PARENT or
        // WRAP_CONTENT widths are negative constants that divide to 0, giving no offset.
        final int m = ((layoutParams.width / r) / 4);
        final int bottom_margin = m * random.nextInt(r);
        layoutParams.leftMargin *= xdisposition;
        layoutParams.bottomMargin = -bottom_margin;

        vw.setLayoutParams(layoutParams);
    }

    private class ChooseButtons implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // The animation plays only when an answer is actually reported, so a tap without a
            // host or tag gives no visual feedback.
            final Animation anim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.popin_fast_anim);
            input = (String)v.getTag();
            // mCallbacks is null between onDetach and the next onAttach.
            if (mCallbacks != null && input != null)
            {
                mCallbacks.onAnswer(input);
                v.startAnimation(anim);
            }
        }
        
    }
}
