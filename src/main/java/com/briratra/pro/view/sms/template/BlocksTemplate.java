/*
 * Collects the marked parts of an SMS body as blocks and turns them into a template text, keeping
 * the position of the sum, place and balance blocks. addBlock drops any block that overlaps the
 * new one and recomputes those three positions over the list in insertion order.
 * createTemplateBody sorts the list by start, so the positions then follow text order.
 * testTemplate hands the list and whichever positions were computed last to TemplateChecker.
 */
package com.briratra.pro.view.sms.template;

import com.briratra.pro.GaldatiaException;
import com.briratra.pro.model.data.xlsx.categories.CategoryBase;
import com.briratra.pro.model.data.xlsx.flowtype.FlowType;
import com.briratra.pro.model.data.xlsx.sheet.sms.Block;
import com.briratra.pro.model.data.xlsx.sheet.sms.DataSmsTemplate;
import com.briratra.pro.model.sms.TemplateChecker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BlocksTemplate {
    /**
     * Blocks in insertion order until createTemplateBody sorts them by start, after which they
     * stay sorted until the next add.
     */
    private List<Block> blocks;
    /**
     * Index into blocks of the Sum block, or -1 if there is none; the same holds for the Place and
     * Balance indices below.
     */
    private int sumIdx = -1;
    private int placeIdx = -1;
    private int balanceIdx = -1;
    /**
     * The original SMS text that each block's start and end index into.
     */
    private String body;

    public BlocksTemplate(String smsBody){
        blocks = new ArrayList<Block>();
        body = smsBody;
    }

    public void addBlock(int start, int end, SmsPartType type){
        addBlock(new Block(start, end, type));
    }

    public void addBlock(Block block) {
        removeIntersectingBlocks(block);
        blocks.add(block);
        // A removal can shift or delete indexed blocks, so all three indices are rebuilt from
        // scratch; if a type appears twice, the last one found wins.
        sumIdx = placeIdx = balanceIdx = -1;
        for (int i = 0; i < blocks.size(); i++) {
            SmsPartType t = blocks.get(i).getType();
            if (t == SmsPartType.Place)
                placeIdx = i;
            else if (t == SmsPartType.Sum)
                sumIdx = i;
            else if (t == SmsPartType.Balance)
                balanceIdx = i;
        }
    }

    private void removeIntersectingBlocks(Block newBlock) {
        for (int i = 0; i < blocks.size(); i++) {
            Block item = blocks.get(i);

            // An existing block is dropped when the ranges [start, end) share a character, e.g.
            // new 8..12 drops existing 5..10; adjacent blocks such as 5..8 and 8..12 both stay.
            if (newBlock.getStart() < item.getEnd() && newBlock.getEnd() > item.getStart()) {
                blocks.remove(i);
                i--;
            }
        }
    }

    DataSmsTemplate createTemplate(String sender, FlowType type, String typeString, String srcAccount, String dstAccount, String name, CategoryBase category) throws GaldatiaException {
        String body = createTemplateBody(category, type);
        return body == null ? null : new DataSmsTemplate(type, sender, name, body, srcAccount, dstAccount, category, -1);
    }

    public String createTemplateBody(final CategoryBase selectedCategory, FlowType flowType) {
        // Sorting by start puts the blocks in text order, e.g. blocks added as 8..12 then 0..5 are
        // joined as 0..5 followed by 8..12.
        Collections.sort(blocks, new Comparator<Block>() {
            @Override
            public int compare(Block lhs, Block rhs) {
                return lhs.getStart() - rhs.getStart();
            }
        });
        String result = "";
        // A block replaced by another leaves no index behind.
        sumIdx = placeIdx = balanceIdx = -1;

        int i = 0;
        for (Block item : blocks) {
            // Each block renders its own part of the body for the chosen category and flow type;
            // the template is these parts joined in order.
            result += item.getStringRepresentation(body, selectedCategory, flowType);

            if (item.getType() == SmsPartType.Sum)
                sumIdx = i;
            else if (item.getType() == SmsPartType.Place)
                placeIdx = i;
            else if (item.getType() == SmsPartType.Balance)
                balanceIdx = i;

            i++;
        }
        return result;
    }

    /**
     * Throws GaldatiaException from the first failing check; the indices used are those from the last
     * addBlock or createTemplateBody call.
     */
    public void testTemplate(String srcAccount, String dstAccount, FlowType flowType, String name) throws GaldatiaException {
        TemplateChecker checker = new TemplateChecker(blocks, sumIdx, placeIdx, balanceIdx);
        checker.checkBlocks(body, srcAccount);
        checker.checkType(flowType, srcAccount, dstAccount);
        checker.checkName(name);
    }
}
