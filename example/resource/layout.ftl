<#assign navigation = dataprovider.navigation>
<html>
<head>
	<title>${attributes.title!"Example"}</title>
	<link rel="stylesheet" href="/style.css">
</head>
<body>
<ul>
<#list navigation.nodeIterator() as node>
	<li<#if node.active> class="active"</#if>><a href="${navigation.href(node)}">${node.name}</a></li>
</#list>
</ul>
${content}
</body>
</html>
