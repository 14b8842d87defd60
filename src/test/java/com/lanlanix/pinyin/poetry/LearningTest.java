/*
 * Opens each learning screen from MainActivity's first-tab buttons under Robolectric and checks
 * the lists shown, the highlight on the tapped item and the sound clips opened. ShadowMediaPlayer
 * reports every clip as 400 ms long, so a test advances time in whole clips and checks which item
 * is still selected. The screens print a "play: " line per clip; setUp copies System.out into a
 * buffer that played() reads back in order, and tearDown restores the real stream. Tips are found
 * by searching the latest dialog's view tree for their text.
 */
package com.lanlanix.pinyin.poetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanlanix.pinyin.poetry.activity.HanToPinyinActivity;
import com.lanlanix.pinyin.poetry.activity.MainActivity;
import com.lanlanix.pinyin.poetry.activity.PinyinActivity;
import com.lanlanix.pinyin.poetry.activity.SpellingActivity;
import com.lanlanix.pinyin.poetry.activity.SpellingChildActivity;
import com.lanlanix.pinyin.poetry.data.PinyinData;
import com.lanlanix.pinyin.poetry.entity.PinyinModel;
import com.lanlanix.pinyin.poetry.ui.SingleSelectAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

/** Issue 4: the pinyin lists with their sounds, spelling, and Chinese to pinyin, each opened from the main screen's first tab. */
@RunWith(RobolectricTestRunner.class)
public class LearningTest {

    /**
     * One clip's length in milliseconds; the media shadow and every wait in the tests use it, so
     * timing checks move together.
     */
    private static final int CLIP_MS = 400;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream out;

    @Before
    public void setUp() {
        // MediaInfo takes duration and preparation delay: each clip lasts CLIP_MS and is ready at
        // once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(CLIP_MS, 0));
        out = System.out;
        // Each byte goes to the buffer and the saved stream alike, so the console still shows the
        // output.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                printed.write(b);
                out.write(b);
            }
        }, true));
    }

    @After
    public void tearDown() {
        System.setOut(out);
    }

    /** The asset files the screens opened, in order ("play: pinyin/X.MP3"). */
    private List<String> played() {
        // Lines are split on \n and trimmed, dropping any \r; substring(6) cuts the 6-character
        // "play: " prefix, so "play: pinyin/o1.MP3" gives "pinyin/o1.MP3".
        return Arrays.stream(printed.toString().split("\n")).filter(l -> l.startsWith("play: "))
                .map(l -> l.substring(6).trim()).collect(Collectors.toList());
    }

    private static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static <T extends BaseQuickAdapter<?, ?>> T adapter(View recycler) {
        return (T) ((RecyclerView) recycler).getAdapter();
    }

    /** A tap on the item at pos as it is laid out on the screen (scrolled to first), then a frame for its answer. */
    private static View tap(View recycler, int pos) {
        ((RecyclerView) recycler).scrollToPosition(pos);
        // Lets the scroll lay the item out, so findViewByPosition does not return null.
        TestSupport.idleFor(20);
        View item = ((RecyclerView) recycler).getLayoutManager().findViewByPosition(pos);
        // performClick is true only when a click listener ran, so an item without one fails here.
        assertTrue(item.performClick());
        TestSupport.idleFor(20);
        return item;
    }

    /** Text shown in the latest dialog (the tip dialogs). */
    private static boolean shows(View view, String text) {
        // Depth-first search over the view tree for a TextView whose text equals text exactly.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static void assertTip(String text) {
        assertTrue(text, shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
    }

    /**
     * Tapping final "o" selects it and shows its icon, plays o1 to o4 one after another, and
     * clears the selection only when the last clip ends.
     */
    @Test
    public void finalTappedPlaysItsFourTonesInOrderWhileHighlighted() {
        MainActivity main = main();
        main.findViewById(R.id.btn_finals).performClick();
        PinyinActivity pinyin = TestSupport.next(main);
        View recycler = pinyin.findViewById(ViewIds.recycler_pinyin);
        SingleSelectAdapter<PinyinModel, ?> adapter = adapter(recycler);

        View item = tap(recycler, 1); // "o"
        assertEquals(1, adapter.getSelectedPosition());
        assertEquals(View.VISIBLE, item.findViewById(R.id.iv_item2).getVisibility());
        // 3 × 400 = 1200 ms ends o1 to o3, so o4 is still playing.
        TestSupport.idleFor(3 * CLIP_MS);
        assertEquals(1, adapter.getSelectedPosition()); // still on the fourth tone
        // One more clip ends o4 and with it the chain, so the selection resets to -1.
        TestSupport.idleFor(CLIP_MS);
        assertEquals(-1, adapter.getSelectedPosition());
        assertEquals(Arrays.asList("pinyin/o1.MP3", "pinyin/o2.MP3", "pinyin/o3.MP3", "pinyin/o4.MP3"), played());
        // The icon is hidden one frame after the selection clears.
        TestSupport.idleFor(20);
        assertEquals(View.GONE, item.findViewById(R.id.iv_item2).getVisibility());
    }

    @Test
    public void eachTitleShowsItsSetAndANewTapCutsOffTheChain() {
        MainActivity main = main();
        // Per button: the title extra, the item count and the first item's pinyin string, which
        // lists the tones for finals and whole syllables.
        String[][] sets = {{"声　母", "23", "b"}, {"韵　母", "24", "a1,a2,a3,a4"}, {"整体认读", "16", "zhi1,zhi2,zhi3,zhi4"}};
        int[] buttons = {R.id.btn_initials, R.id.btn_finals, R.id.btn_whole};
        PinyinActivity pinyin = null;
        for (int i = 0; i < 3; i++) {
            main.findViewById(buttons[i]).performClick();
            pinyin = TestSupport.next(main);
            assertEquals(sets[i][0], pinyin.getIntent().getStringExtra("paramsTitle"));
            List<PinyinModel> items = adapter(pinyin.findViewById(ViewIds.recycler_pinyin)).getData().stream()
                    .map(o -> (PinyinModel) o).collect(Collectors.toList());
            assertEquals(Integer.parseInt(sets[i][1]), items.size());
            assertEquals(sets[i][2], items.get(0).getPinyins());
            // Icons are unique: the set of icons is as large as the list.
            assertEquals(items.size(), new HashSet<>(items.stream().map(PinyinModel::getIcon).collect(Collectors.toList())).size());
        }
        // On the whole-read syllables: a second tap during the chain stops the first one; a single-clip chain ends after it.
        View recycler = pinyin.findViewById(ViewIds.recycler_pinyin);
        SingleSelectAdapter<PinyinModel, ?> adapter = adapter(recycler);
        tap(recycler, 0);
        TestSupport.idleFor(CLIP_MS);
        // One clip after the first tap zhi1 has ended and zhi2 started; this tap cuts the chain,
        // so zhi3 and zhi4 never play and shi1 to shi4 follow.
        tap(recycler, 2);
        assertEquals(2, adapter.getSelectedPosition());
        // Four clips cover shi1 to shi4, after which nothing is selected.
        TestSupport.idleFor(4 * CLIP_MS);
        assertEquals(-1, adapter.getSelectedPosition());
        assertEquals(Arrays.asList("pinyin/zhi1.MP3", "pinyin/zhi2.MP3", "pinyin/shi1.MP3", "pinyin/shi2.MP3",
                "pinyin/shi3.MP3", "pinyin/shi4.MP3"), played());
    }

    private static SpellingChildActivity openSpelling(SpellingActivity spelling, int row) {
        tap(spelling.findViewById(ViewIds.recycler_spelling), row);
        SpellingChildActivity child = TestSupport.next(spelling);
        // The child screen fills its grid later, so the helper waits until the grid is visible.
        TestSupport.until(() -> child.findViewById(ViewIds.recyclerSpellingChild).getVisibility() == View.VISIBLE);
        return child;
    }

    @Test
    public void spellingGroupSwitchKeepsTheOtherGroupsAndTapPlays() {
        MainActivity main = main();
        main.findViewById(R.id.btn_spelling).performClick();
        SpellingActivity spelling = TestSupport.next(main);
        assertEquals(PinyinData.getSpellingList(), adapter(spelling.findViewById(ViewIds.recycler_spelling)).getData());
        SpellingChildActivity child = openSpelling(spelling, 0); // "b p m f"
        assertEquals(Arrays.asList("b", "p", "m", "f"), child.getIntent().getStringArrayListExtra("paramsStrings"));
        View titles = child.findViewById(ViewIds.recyclerSpellingChildTitle);
        View grid = child.findViewById(ViewIds.recyclerSpellingChild);
        // One list of syllables per title of the first row; the grid shows the list of the
        // selected title.
        List<ArrayList<String>> groups = PinyinData.spellingsB();
        assertEquals(groups.get(0), adapter(grid).getData());

        // Choosing title 2 and then title 0 swaps the grid's data to that group and back.
        tap(titles, 2);
        assertEquals(2, ((SingleSelectAdapter<?, ?>) adapter(titles)).getSelectedPosition());
        assertEquals(groups.get(2), adapter(grid).getData());
        tap(titles, 0);
        assertEquals(groups.get(0), adapter(grid).getData());

        SingleSelectAdapter<?, ?> words = adapter(grid);
        // Item 3 of the first group plays the single clip bei, stays selected with its icon while
        // it lasts, and clears after one clip.
        View word = tap(grid, 3);
        assertEquals(Arrays.asList("pinyin/bei.MP3"), played());
        assertEquals(3, words.getSelectedPosition());
        assertEquals(View.VISIBLE, word.findViewById(R.id.iv_item).getVisibility());
        TestSupport.idleFor(CLIP_MS);
        assertEquals(-1, words.getSelectedPosition());
    }

    @Test
    public void eachSpellingRowGetsOneGroupPerTitleAndNoTitlesCloses() {
        MainActivity main = main();
        main.findViewById(R.id.btn_spelling).performClick();
        SpellingActivity spelling = TestSupport.next(main);
        List<String> rows = PinyinData.getSpellingList();
        for (int r = 0; r < rows.size(); r++) {
            SpellingChildActivity child = openSpelling(spelling, r);
            String[] titles = rows.get(r).split(" ");
            View titleList = child.findViewById(ViewIds.recyclerSpellingChildTitle);
            assertEquals(titles.length, adapter(titleList).getItemCount());
            // Every title gets a non-empty group whose entries all start with that title's
            // initial.
            for (int t = titles.length - 1; t >= 0; t--) {
                tap(titleList, t);
                List<?> group = adapter(child.findViewById(ViewIds.recyclerSpellingChild)).getData();
                String initial = titles[t];
                assertTrue(rows.get(r) + " " + group, !group.isEmpty() && group.stream().allMatch(s -> ((String) s).startsWith(initial)));
            }
        }
        // Started with no extras the screen has no titles and finishes during setup.
        assertTrue(Robolectric.buildActivity(SpellingChildActivity.class).setup().get().isFinishing());
    }

    @Test
    public void hanToPinyinConvertsOnChangeCopiesAndTipsWhenEmpty() {
        MainActivity main = main();
        main.findViewById(R.id.btn_han_to_pinyin).performClick();
        HanToPinyinActivity han = TestSupport.next(main);
        EditText input = han.findViewById(ViewIds.et_han);
        EditText output = han.findViewById(ViewIds.et_pinyin);
        View convert = han.findViewById(ViewIds.btn_convert);
        View copy = han.findViewById(ViewIds.btn_copy);

        // With both fields empty, converting and copying each show their own tip.
        convert.performClick();
        assertTip("请输入或者粘贴中文！");
        copy.performClick();
        assertTip("没有可复制内容！");

        input.setText("你好");
        convert.performClick();
        // Syllables come out with tone marks, joined by commas.
        assertEquals("nǐ,hǎo", output.getText().toString());
        output.setText("edited");
        convert.performClick(); // same input: not converted again
        assertEquals("edited", output.getText().toString());
        // A changed input converts again and replaces the edited output.
        input.setText("你好吗");
        convert.performClick();
        assertEquals("nǐ,hǎo,ma", output.getText().toString());

        copy.performClick();
        assertTip("复制成功~");
        ClipboardManager clipboard = (ClipboardManager) han.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is exactly what the output field shows.
        assertEquals("nǐ,hǎo,ma", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
