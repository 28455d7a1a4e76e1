// Stand-in for the unserved LockPattern library: a plain 3x3 pattern screen built in code.
package group.pals.android.lib.ui.lockpattern;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

import group.pals.android.lib.ui.lockpattern.prefs.SecurityPrefs;

/**
 * Lets the user enter a pattern by tapping the cells of a 3x3 grid (each cell once, in order) and
 * pressing Done. The pattern is the string of the tapped cells' digits, 1 to 9.
 * ACTION_CREATE_PATTERN returns RESULT_OK with the pattern in EXTRA_PATTERN, and saves it when
 * auto-save is on. ACTION_COMPARE_PATTERN checks the entry against EXTRA_PATTERN, or the saved
 * pattern when none is given: RESULT_OK on a match, RESULT_FAILED after MAX_RETRIES wrong entries.
 * Back leaves with RESULT_CANCELED.
 */
public class LockPatternActivity extends Activity {

    public static final String ACTION_CREATE_PATTERN = LockPatternActivity.class.getName() + ".create_pattern";
    public static final String ACTION_COMPARE_PATTERN = LockPatternActivity.class.getName() + ".compare_pattern";
    public static final String EXTRA_PATTERN = LockPatternActivity.class.getName() + ".pattern";
    public static final int RESULT_FAILED = RESULT_FIRST_USER + 1;

    /**
     * Fixed at five here; the library reads its maximum number of retries from its settings.
     */
    private static final int MAX_RETRIES = 5;

    private final StringBuilder pattern = new StringBuilder();
    private final Button[] cells = new Button[9];
    private TextView tvStatus;
    private int retryCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);

        tvStatus = new TextView(this);
        tvStatus.setGravity(Gravity.CENTER);
        tvStatus.setText(isCreate() ? "Draw an unlock pattern" : "Draw your unlock pattern");
        root.addView(tvStatus);

        for (int row = 0; row < 3; row++) {
            LinearLayout line = new LinearLayout(this);
            line.setGravity(Gravity.CENTER);
            for (int col = 0; col < 3; col++) {
                final int index = row * 3 + col;
                Button cell = new Button(this);
                cell.setText(String.valueOf(index + 1));
                cell.setOnClickListener(v -> onCellTapped(index));
                cells[index] = cell;
                line.addView(cell);
            }
            root.addView(line);
        }

        Button btnDone = new Button(this);
        btnDone.setText("Done");
        btnDone.setOnClickListener(v -> onDone());
        root.addView(btnDone);
        setContentView(root);
    }

    private boolean isCreate() {
        return ACTION_CREATE_PATTERN.equals(getIntent().getAction());
    }

    private void onCellTapped(int index) {
        pattern.append((char) ('1' + index));
        cells[index].setEnabled(false);
        tvStatus.setText(pattern);
    }

    private void onDone() {
        // Any non-empty entry is accepted here; the library requires a minimum number of connected
        // dots.
        if (pattern.length() == 0) {
            return;
        }
        char[] entered = pattern.toString().toCharArray();
        // Creation finishes after one entry here; the library asks for the pattern a second time
        // and has it confirmed.
        if (isCreate()) {
            if (SecurityPrefs.isAutoSavePattern(this)) {
                SecurityPrefs.setPattern(this, entered);
            }
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_PATTERN, entered));
            finish();
            return;
        }
        char[] expected = getIntent().getCharArrayExtra(EXTRA_PATTERN);
        if (expected == null) {
            expected = SecurityPrefs.getPattern(this);
        }
        if (Arrays.equals(entered, expected)) {
            setResult(RESULT_OK);
            finish();
        } else if (++retryCount >= MAX_RETRIES) {
            // No EXTRA_RETRY_COUNT comes back here, which the library adds to its result.
            setResult(RESULT_FAILED);
            finish();
        } else {
            pattern.setLength(0);
            for (Button cell : cells) {
                cell.setEnabled(true);
            }
            tvStatus.setText("Wrong pattern, try again");
        }
    }
}
