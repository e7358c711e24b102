/*
 * Finds which existing rule conditions overlap a new one. Each rule's expression string is split
 * into sub-expressions of condition names, each sub-expression is grouped by parameter, and every
 * new sub-expression is compared with every existing one; one overlapping pair marks the existing
 * rule as a repeat. Within a pair, only parameters present on both sides are compared, through the
 * comparator chosen by parameter type or, failing that, an extension plugin. Missing data, empty
 * sub-expression lists and parse failures all count as no repeat, while a parameter type with
 * neither comparator nor plugin result throws KDBizException.
 */
package kd.tdc.tlmg.bussiness.domain.portrait.configcheck;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.ext.hr.ruleengine.enums.ParamTypeEnum;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.tdc.tala.business.extpoint.portrait.CompareConditionEventArgs;
import kd.sdk.tdc.tala.business.extpoint.portrait.IRuleConditionComparatorExtPlugin;
import kd.tdc.tdcs.common.util.LogicExpressionParserUtils;

public class RuleConditionRepeatChecker {

    private static final Log LOG = LogFactory.getLog(RuleConditionRepeatChecker.class);

    public List<RuleConditionInfo> checkConditionIsRepeat(RuleConditionInfo newConditionInfo,
                                                          List<RuleConditionInfo> existConditionInfoList) {
        // Returns the conflicting existing conditions in input order; a null list fails here on
        // size(), while an empty one yields an empty result.
        List<RuleConditionInfo> conflictConditionInfoList = Lists.newArrayListWithCapacity(existConditionInfoList.size());
        for (RuleConditionInfo existConditionInfo : existConditionInfoList) {
            if (checkIsRepeat(newConditionInfo, existConditionInfo)) {
                conflictConditionInfoList.add(existConditionInfo);
            }
        }
        return conflictConditionInfoList;
    }

    /**
     * 校验是否冲突
     */
    private boolean checkIsRepeat(RuleConditionInfo newConditionInfo, RuleConditionInfo existConditionInfo) {
        // A missing condition or an empty expression string on either side is never reported as a
        // repeat.
        if (!validateConditionInfo(newConditionInfo, existConditionInfo)) {
            return false;
        }
        // The new condition is always the first side and the existing one the second, which
        // matters because the comparators treat the two sides asymmetrically.
        List<List<String>> firstSubExpressionList = getSubExpressionList(newConditionInfo);
        List<List<String>> secondSubExpressionList = getSubExpressionList(existConditionInfo);
        // Empty lists arise when parsing fails, so an unparsable expression silently counts as no
        // conflict.
        if (CollectionUtils.isEmpty(firstSubExpressionList) || CollectionUtils.isEmpty(secondSubExpressionList)) {
            return false;
        }
        return conditionExpressionComparator(newConditionInfo, existConditionInfo, firstSubExpressionList, secondSubExpressionList);
    }

    private List<List<String>> getSubExpressionList(RuleConditionInfo ruleConditionInfo) {
        List<List<String>> subExpressionList = Lists.newArrayList();
        String conditionExpressStr = ruleConditionInfo.getConditionExpressStr();
        // With a single condition the expression string itself is used as the one condition name,
        // bypassing the parser.
        if (ruleConditionInfo.getConditionExpressList().size() == 1) {
            subExpressionList.add(Collections.singletonList(conditionExpressStr));
            return subExpressionList;
        }
        try {
            subExpressionList = LogicExpressionParserUtils.parse(conditionExpressStr);
        } catch (Exception exp) {
            // The error is logged and the empty list is returned rather than rethrown.
            LOG.error("RuleConditionRepeatChecker.checkIsRepeat: parse error, the condition express is {}, the error msg is {}",
                    conditionExpressStr, exp.getMessage(), exp);
        }
        return subExpressionList;
    }

    private boolean validateConditionInfo(RuleConditionInfo newConditionInfo, RuleConditionInfo existConditionInfo) {
        if (HRObjectUtils.isEmpty(newConditionInfo) || HRObjectUtils.isEmpty(existConditionInfo)) {
            return false;
        }
        return !HRStringUtils.isEmpty(newConditionInfo.getConditionExpressStr()) && !HRStringUtils.isEmpty(existConditionInfo.getConditionExpressStr());
    }

    /**
     * 根据每一个子表达式进行比较 以参数进行分组，然后与存在于同一个子表达式中的条件进行比较
     */
    private boolean conditionExpressionComparator(RuleConditionInfo newConditionInfo,
                                                  RuleConditionInfo existConditionInfo,
                                                  List<List<String>> firstSubExpressionList,
                                                  List<List<String>> secondSubExpressionList) {
        // Name maps are built once per rule pair and shared by all group comparisons below.
        Map<String, ConditionInfo> firstConditionNameMap = parseToConditionNameMap(newConditionInfo);
        Map<String, ConditionInfo> secondConditionNameMap = parseToConditionNameMap(existConditionInfo);

        List<Map<String, List<String>>> firstParamSubExpressionList = groupByParamSubExpression(firstSubExpressionList, firstConditionNameMap);
        List<Map<String, List<String>>> secondParamSubExpressionList = groupByParamSubExpression(secondSubExpressionList, secondConditionNameMap);

        // Every new group is tried against every existing group and the first overlapping pair
        // returns true; with two new groups and three existing ones up to six comparisons run.
        for (Map<String, List<String>> fSubExpressionParamMap : firstParamSubExpressionList) {
            for (Map<String, List<String>> sSubExpressionParamMap : secondParamSubExpressionList) {
                boolean isConflict = compareSubExpressionConflict(fSubExpressionParamMap, firstConditionNameMap,
                        sSubExpressionParamMap, secondConditionNameMap);
                if (isConflict) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean compareSubExpressionConflict(Map<String, List<String>> firstParamSubExpressionMap,
                                                 Map<String, ConditionInfo> firstConditionNameMap,
                                                 Map<String, List<String>> secondParamSubExpressionMap,
                                                 Map<String, ConditionInfo> secondConditionNameMap) {
        // Starts as a conflict: parameters found on only one side are skipped, so groups sharing
        // no parameter, such as {dept} against {level}, are reported as overlapping.
        boolean isExpressionConflict = true;
        for (Map.Entry<String, List<String>> fParamMapEntry : firstParamSubExpressionMap.entrySet()) {
            List<String> secondExpressionConditionNameList = secondParamSubExpressionMap.get(fParamMapEntry.getKey());
            if (CollectionUtils.isEmpty(secondExpressionConditionNameList)) {
                continue;
            }
            List<String> firstExpressionConditionNameList = fParamMapEntry.getValue();
            boolean isConflict = compareRuleConditionByParamType(firstExpressionConditionNameList, firstConditionNameMap,
                    secondExpressionConditionNameList, secondConditionNameMap);
            // One parameter whose conditions contradict is enough to separate the two groups.
            if (!isConflict) {
                isExpressionConflict = false;
                break;
            }
        }
        return isExpressionConflict;
    }

    private boolean compareRuleConditionByParamType(List<String> firstExpressionConditionNameList,
                                                    Map<String, ConditionInfo> firstConditionNameMap,
                                                    List<String> secondExpressionConditionNameList,
                                                    Map<String, ConditionInfo> secondConditionNameMap) throws KDBizException {
        // The type comes from the first condition of the group, which was grouped by parameter
        // upstream, and is applied to every condition in it.
        ConditionInfo conditionInfo = firstConditionNameMap.get(firstExpressionConditionNameList.get(0));
        String paramType = conditionInfo.getParamType();
        IRuleConditionCommonComparator ruleConditionComparator = RuleConditionComparatorFactory.getRuleConditionComparator(paramType);
        // AtomicBoolean holders let the plugin lambda below update results, since captured locals
        // must be effectively final.
        AtomicBoolean isConflict = new AtomicBoolean(false);
        if (ruleConditionComparator != null) {
            isConflict.set(ruleConditionComparator.compare(firstExpressionConditionNameList, firstConditionNameMap, secondExpressionConditionNameList, secondConditionNameMap));
        } else {
            HRPluginProxy<IRuleConditionComparatorExtPlugin> pluginProxy = HRPlugInProxyFactory.create(null,
                    IRuleConditionComparatorExtPlugin.class, IRuleConditionComparatorExtPlugin.class.getCanonicalName(),
                    null);
            AtomicBoolean isConfig = new AtomicBoolean(false);
            // If the callback runs for several plugins, each non-null result overwrites the
            // previous one, so the last one decides; a null result leaves both flags unchanged.
            pluginProxy.callAfter(pluginObject -> {
                IRuleConditionComparatorExtPlugin plugin = (IRuleConditionComparatorExtPlugin) pluginObject;
                if (plugin != null) {
                    ParamTypeEnum typeEnum = ParamTypeEnum.getEnum(paramType);
                    CompareConditionEventArgs eventArgs = new CompareConditionEventArgs(typeEnum,
                            firstExpressionConditionNameList, firstConditionNameMap, secondExpressionConditionNameList,
                            secondConditionNameMap);
                    plugin.onCompare(eventArgs);
                    Boolean compareResult = eventArgs.getConflictResult();
                    if (!Objects.isNull(compareResult)) {
                        isConfig.set(true);
                        isConflict.set(compareResult);
                    }
                }
                return isConflict.get();
            });

            // No built-in comparator and no plugin answer means the check cannot be decided, so it
            // fails with a business exception rather than guessing.
            if (!isConfig.get()) {
                LOG.info("compareRuleConditionByParamType,no-config-comparator-plugin,paramType:{}", paramType);
                throw new KDBizException(ResManager.loadKDString("未配置对应参数类型校验器，请参考扩展接口文档。",
                        "RuleConditionRepeatChecker_0", "tdc-tlmg-business"));
            }
        }

        // On the built-in path this is the comparator's answer; on the plugin path it is the last
        // non-null plugin result.
        return isConflict.get();
    }

    private List<Map<String, List<String>>> groupByParamSubExpression(List<List<String>> subExpressionList,
                                                                      Map<String, ConditionInfo> conditionNameMap) {
        // Turns each sub-expression into a map from parameter to its condition names, keeping
        // their order; every name must be in the map and have a non-null parameter, or the
        // grouping throws.
        return subExpressionList.stream()
                .map(expressionList -> expressionList.stream()
                        .collect(Collectors.groupingBy(expression -> conditionNameMap.get(expression).getParam()))
                ).collect(Collectors.toCollection(() -> new ArrayList<>(10)));
    }

    private Map<String, ConditionInfo> parseToConditionNameMap(RuleConditionInfo conditionInfo) {
        // Keys by condition name; if two conditions share a name, the later one replaces the
        // earlier.
        Map<String, ConditionInfo> conditionMap = new HashMap<>(16);
        List<ConditionInfo> conditionList = conditionInfo.getConditionList();
        for (ConditionInfo info : conditionList) {
            conditionMap.put(info.getName(), info);
        }
        return conditionMap;
    }
}
