/*
 * Script shared by every form page (SubmitFORM.html), linked from the page as
 * <script src="../../../Common/scripts/form.js"></script>.
 * The Java side sets the window members p (plugins), j (Validator), ju (FormUtil),
 * main (MainController) and cp (CopyPasteController) before it calls loadFn().
 *
 * Page conventions:
 * - pages are <div class="page" id="page1..N">; the tabs are the <a> elements inside
 *   <div id="tabs">, each with onclick="showPage('pageN')";
 * - hidden inputs id="currentPage" and id="totalPage";
 * - every field has a name and onblur="fb(this)";
 * - a table whose rows the user adds: <table id="x" data-prefix="p"> with the header row in
 *   <thead>, two leading cells (row check box, serial number) with blank headers, and the
 *   data rows in <tbody>, their fields named p[i].col; header cells are <td>, as the
 *   copy-paste grid reads them as table cells and a <th> is not one in this WebView;
 * - a total field: data-sum="p.col" (filled by calculateTax());
 * - var panField = 'name of the PAN field';
 * - messages without a field (addErrorXHTML('', msg)) go to a <div id="pageMsg"> made on demand.
 * A page may define its own beforeSave, beforeImport, beforePreview, clearTempFiles,
 * validateOnSubmit, prefill or calculateTax after this script.
 */
window.fileModifid = false;
var lastBlurField = null;
var panField = '';

function allPages() {
	return document.querySelectorAll('div.page');
}

function getAllTabs() {
	return Array.prototype.slice.call(document.querySelectorAll('#tabs a'));
}

function showPage(id) {
	var pages = allPages();
	for (var i = 0; i < pages.length; i++) {
		pages[i].style.display = (pages[i].id == id) ? 'block' : 'none';
	}
	document.getElementById('currentPage').value = id.substring(4);
	try {
		main.scrollToTab(id);
	} catch (e) {
	}
	window.scrollTo(0, 0);
}

function gotoNextPage() {
	var cur = parseInt(document.getElementById('currentPage').value);
	var total = parseInt(document.getElementById('totalPage').value);
	if (cur < total) {
		showPage('page' + (cur + 1));
		cur++;
	}
	return cur < total;
}

function gotoPrevPage() {
	var cur = parseInt(document.getElementById('currentPage').value);
	if (cur > 1) {
		showPage('page' + (cur - 1));
		cur--;
	}
	return cur > 1;
}

function loadFn() {
	document.getElementById('totalPage').value = '' + allPages().length;
	showPage('page1');
	document.addEventListener('change', function () {
		window.fileModifid = true;
	}, true);
	window.fileModifid = false;
}

/* Page hooks; a page redefines the ones it needs. */
function clearTempFiles() {
}

function beforeImport() {
}

function beforeSave() {
}

function beforePreview() {
}

function validateOnSubmit() {
}

function prefill() {
	window.fileModifid = true;
}

function setOnFocusDoc() {
	var el = document.activeElement;
	if (el && el.name && el.blur) {
		el.blur();
	}
}

function setFileModifiedFalse() {
	window.fileModifid = false;
}

function getPan() {
	var el = document.getElementsByName(panField)[0];
	return el ? el.value : '';
}

/* Named fields in page order; unchecked radios and check boxes and buttons are left out. */
function namedFields() {
	var list = document.querySelectorAll('input[name], select[name], textarea[name]');
	var out = [];
	for (var i = 0; i < list.length; i++) {
		var el = list[i];
		var t = (el.type || '').toLowerCase();
		if (t == 'button' || t == 'submit' || t == 'file') {
			continue;
		}
		if ((t == 'radio' || t == 'checkbox') && !el.checked) {
			continue;
		}
		out.push(el);
	}
	return out;
}

function getNameVals() {
	var list = namedFields();
	var out = [];
	for (var i = 0; i < list.length; i++) {
		out.push({name: list[i].name, value: list[i].value});
	}
	return out;
}

function getNameValsPreview() {
	return getNameVals();
}

function fb(el) {
	lastBlurField = el;
	j.blur(el, el.name, el.value);
}

function validateForm() {
	j.validateAll(namedFields());
}

/* Called by the Java side with the name already indexed, e.g. rows[2].amt. */
function setValues(fieldName, value, index) {
	var val = value;
	try {
		val = decodeURIComponent(value);
	} catch (e) {
	}
	var els = document.getElementsByName(fieldName);
	if (els.length == 0) {
		var m = /^(.*)\[(\d+)\]/.exec(fieldName);
		var table = m ? document.querySelector('table[data-prefix="' + m[1] + '"]') : null;
		if (table == null) {
			return;
		}
		while (table.tBodies[0].rows.length <= parseInt(m[2])) {
			addRow(table.id);
		}
		els = document.getElementsByName(fieldName);
	}
	if (els.length == 0) {
		return;
	}
	var el = els[index] ? els[index] : els[0];
	var t = (el.type || '').toLowerCase();
	if (t == 'radio' || t == 'checkbox') {
		for (var i = 0; i < els.length; i++) {
			els[i].checked = (els[i].value == val);
		}
	} else {
		el.value = val;
	}
}

function setFileName(fieldName, fileName) {
	var el = document.getElementsByName(fieldName)[0];
	if (el) {
		if (fileName) {
			clearFieldError(el);
		}
		el.value = fileName;
		window.fileModifid = true;
	}
}

/* Errors shown beside the field. */
function errorSpan(el) {
	var next = el.nextSibling;
	if (next && next.className == 'fieldError') {
		return next;
	}
	var span = document.createElement('span');
	span.className = 'fieldError';
	el.parentNode.insertBefore(span, el.nextSibling);
	return span;
}

function addErrorHome(name, msg) {
	var el = document.getElementsByName(name)[0];
	if (!el) {
		addErrorXHTML('', msg);
		return;
	}
	el.className = (el.className.replace(' errorField', '')) + ' errorField';
	errorSpan(el).textContent = msg;
}

function clearFieldError(el) {
	if (!el) {
		return;
	}
	el.className = el.className.replace(' errorField', '');
	var next = el.nextSibling;
	if (next && next.className == 'fieldError') {
		next.parentNode.removeChild(next);
	}
}

function hideError() {
	clearFieldError(lastBlurField);
	var msg = document.getElementById('pageMsg');
	if (msg) {
		msg.textContent = '';
	}
}

function addErrorXHTML(name, msg) {
	if (name) {
		addErrorHome(name, msg);
		return;
	}
	var box = document.getElementById('pageMsg');
	if (!box) {
		box = document.createElement('div');
		box.id = 'pageMsg';
		document.body.insertBefore(box, document.body.firstChild);
	}
	box.textContent = msg;
}

function focusTabJava(name) {
	var el = document.getElementsByName(name)[0];
	if (!el) {
		return;
	}
	var page = el;
	while (page && !(page.className == 'page')) {
		page = page.parentNode;
	}
	if (page) {
		showPage(page.id);
	}
	el.focus();
}

/* Tables */
function renumber(table) {
	var prefix = table.getAttribute('data-prefix');
	var rows = table.tBodies[0].rows;
	for (var r = 0; r < rows.length; r++) {
		rows[r].cells[1].textContent = '' + (r + 1);
		var fields = rows[r].querySelectorAll('[name]');
		for (var f = 0; f < fields.length; f++) {
			fields[f].name = fields[f].name.replace(new RegExp('^' + prefix + '\\[\\d+\\]'), prefix + '[' + r + ']');
		}
	}
}

function addRow(tableId) {
	var table = document.getElementById(tableId);
	var body = table.tBodies[0];
	var row = body.rows[body.rows.length - 1].cloneNode(true);
	var fields = row.querySelectorAll('input, select, textarea');
	for (var i = 0; i < fields.length; i++) {
		if (fields[i].type == 'checkbox') {
			fields[i].checked = false;
		} else if (fields[i].type != 'button') {
			fields[i].value = '';
		}
		clearFieldError(fields[i]);
	}
	body.appendChild(row);
	renumber(table);
	window.fileModifid = true;
	return body.rows.length - 1;
}

/* Deletes the checked rows; the last row left is only emptied. */
function deleteRows(tableId) {
	var table = document.getElementById(tableId);
	var body = table.tBodies[0];
	for (var r = body.rows.length - 1; r >= 0; r--) {
		var box = body.rows[r].cells[0].querySelector('input');
		if (box && box.checked) {
			if (body.rows.length == 1) {
				addRow(tableId);
			}
			body.removeChild(body.rows[r]);
		}
	}
	renumber(table);
	window.fileModifid = true;
}

function isRowEmpty(row) {
	var fields = row.querySelectorAll('[name]');
	for (var i = 0; i < fields.length; i++) {
		if (fields[i].value != '') {
			return false;
		}
	}
	return true;
}

/* Copy-paste: adds count rows and returns the index of the first row to fill. */
function addRowsForCopyPaste(count, tableId, heads, last) {
	var body = document.getElementById(tableId).tBodies[0];
	var first = body.rows.length;
	if (first == 1 && isRowEmpty(body.rows[0])) {
		first = 0;
	}
	while (body.rows.length < first + parseInt(count)) {
		addRow(tableId);
	}
	return first;
}

function setTableCellValues(tableId, row, col, value) {
	var r = document.getElementById(tableId).tBodies[0].rows[parseInt(row)];
	var cell = r ? r.cells[parseInt(col)] : null;
	var el = cell ? cell.querySelector('[name]') : null;
	if (el && value != null && value != 'null') {
		el.value = value;
		window.fileModifid = true;
	}
}

/* Each field with data-sum="p.col" gets the sum of the fields p[i].col. */
function calculateTax() {
	var totals = document.querySelectorAll('[data-sum]');
	for (var t = 0; t < totals.length; t++) {
		var parts = totals[t].getAttribute('data-sum').split('.');
		var sum = 0;
		var fields = document.querySelectorAll('[name^="' + parts[0] + '["]');
		for (var i = 0; i < fields.length; i++) {
			if (fields[i].name.substring(fields[i].name.indexOf('].') + 2) == parts[1]) {
				var v = parseInt(fields[i].value, 10);
				sum += isNaN(v) ? 0 : v;
			}
		}
		totals[t].value = '' + sum;
	}
	window.fileModifid = true;
}
