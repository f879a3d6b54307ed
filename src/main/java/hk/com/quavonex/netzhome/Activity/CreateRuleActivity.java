/*
 * Collects a rule name and checks its length, then asks RetrofitAPI to create the rule. On an
 * answer carrying an id, it opens RuleDetailActivity for that id and closes itself. Any failure
 * keeps the screen open with a toast so the user can try again.
 */
package hk.com.quavonex.netzhome.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.R;

import org.json.JSONObject;

/**
 * Asks for the name of a new rule, creates it on the server and continues in RuleDetailActivity,
 * where its conditions and actions are added.
 */
public class CreateRuleActivity extends LocalizationActivity implements View.OnClickListener {
    Context mContext;
    EditText nameEdit;
    TextView nextBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_rule);
        mContext = this;

        nameEdit = (EditText) findViewById(R.id.create_rule_editText_name);
        nextBtn = (TextView) findViewById(R.id.create_rule_nextBtn);
        nextBtn.setOnClickListener(this);
        findViewById(R.id.create_rule_backBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.create_rule_backBtn:
                finish();
                break;
            case R.id.create_rule_nextBtn:
                if (validateRuleName()) {
                    // The name is trimmed again here, so what is sent matches what was checked.
                    createRule(nameEdit.getText().toString().trim());
                }
                break;
        }
    }

    /**
     * The same 1 to 20 character limit that RuleDetailActivity applies when a rule is renamed.
     */
    private boolean validateRuleName() {
        String name = nameEdit.getText().toString().trim();
        // Length is counted after trimming: '   ' is 0 and rejected, ' Night ' is 5 and accepted,
        // and 21 characters are rejected.
        if (name.length() < 1 || name.length() > 20) {
            nameEdit.setError(getResources().getString(R.string.rule_name_error));
            return false;
        }
        return true;
    }

    private void createRule(String name) {
        RetrofitAPI.createRule(name, new RetrofitAPI.RetrofitCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject resData) {
                String ruleId = resData.optString("id");
                // optString gives an empty string when the answer has no id, so that case is
                // treated as a failure rather than opening a detail screen for no rule.
                if (ruleId.isEmpty()) {
                    Toast.makeText(mContext, R.string.create_rule_fail, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The new rule is not in the cached rule list yet, so ruleIsNull keeps
                // RuleDetailActivity open until its details are loaded.
                Intent intent = new Intent(mContext, RuleDetailActivity.class);
                intent.putExtra("rule_id", ruleId);
                intent.putExtra("ruleIsNull", true);
                startActivity(intent);
                // Finishing after the start means back from the detail screen skips this name
                // form.
                finish();
            }

            @Override
            public void onFail(String code) {
                // code is not shown to the user; every failure gives the same message.
                Toast.makeText(mContext, R.string.create_rule_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
